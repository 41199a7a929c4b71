package com.brimevex.alh.evt;

public class EvtDownloadItemChanged {
}
