/*
 * Web page screen that reads its URL from the "toWhere" extra.
 */
package com.norbero.activity;

/**
 * 活动详情，URL 在 "toWhere"
 */
public class KmDetailActivity extends WebMainActivity {

    @Override
    protected String urlExtra() {
        return "toWhere";
    }
}
