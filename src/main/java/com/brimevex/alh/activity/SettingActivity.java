package com.brimevex.alh.activity;

public class SettingActivity extends BaseActivity {
}
