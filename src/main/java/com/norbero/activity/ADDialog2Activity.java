/*
 * Web page screen that reads its URL from the "detailURL" extra.
 */
package com.norbero.activity;

/**
 * 福利页，URL 在 "detailURL"
 */
public class ADDialog2Activity extends WebMainActivity {

    @Override
    protected String urlExtra() {
        return "detailURL";
    }
}
