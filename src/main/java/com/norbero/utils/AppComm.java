/*
 * Shared constants: the key appended when signing requests, and the page size.
 */
package com.norbero.utils;

public class AppComm {
    /** 请求签名时拼在参数串后面的私钥 */
    public static final String Key = "norbero2017";
    /** 每页条数 */
    public static final int ItemNumMAX = 10;
}
