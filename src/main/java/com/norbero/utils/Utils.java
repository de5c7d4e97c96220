/*
 * Holds two static helpers: one writes a bitmap to a PNG file and returns its absolute path, the
 * other turns a server timestamp into a shorter display form.
 */
package com.norbero.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /** 把图片存为 folder/name.png，返回路径，失败返回 "" */
    public static String savePhoto(Bitmap photo, String folder, String name) {
        File file = new File(folder, name + ".png");
        // Opening the stream throws an IOException when the folder does not exist, which returns
        // ""; an existing file of that name is overwritten, and try-with-resources closes the
        // stream on both paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 消息时间 "2026-12-01T08:30:00" 显示为 "2026-12-01 08:30"，无法解析时原样返回 */
    public static String formatDate(String createdate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).parse(createdate));
        } catch (ParseException e) {
            return createdate;
        }
    }
}
