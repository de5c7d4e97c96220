package com.norbero.activity;

/**
 * 启动页广告详情，URL 在 "detailHomeURL"
 */
public class ADHomePageMainActivity extends WebMainActivity {
}
