// Stand-in for xUtils 2's RequestParams: request headers and POST fields (text or file).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<String[]> headers = new ArrayList<>();
    public final List<Object[]> fields = new ArrayList<>(); // {name, String or File}

    public void addHeader(String name, String value) { headers.add(new String[]{name, value}); }

    public void addBodyParameter(String name, String value) { fields.add(new Object[]{name, value}); }

    public void addBodyParameter(String name, File file) { fields.add(new Object[]{name, file}); }
}
