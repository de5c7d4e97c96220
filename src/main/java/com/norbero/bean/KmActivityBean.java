/*
 * Holder for the activity-centre response: a list of activities, each with a title, URL and
 * content, read only through getters. KmActivityAdapter shows the title and content.
 */
package com.norbero.bean;

import java.util.List;

/**
 * 活动中心：服务器返回的活动数组包在 data 里。
 */
public class KmActivityBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String url;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
