package com.brimevex.alh.evt;

public class EvtRedPointChanged {
}
