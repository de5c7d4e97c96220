/*
 * Server endpoints, all built on one base address, plus a separate TCP host and port for
 * registration. System properties override the built-in defaults and are read once, when the class
 * loads.
 */
package com.norbero.url;

/**
 * 服务器地址。基地址与 TCP 地址取自系统属性 norbero.server、norbero.tcp.host、norbero.tcp.port，
 * 未设置时为正式服务器。
 */
public class HttpURL {

    /**
     * Every API URL below is built from this at class load, so changing the property later has no
     * effect.
     */
    public static final String BASE = System.getProperty("norbero.server", "http://203.0.113.10:1010");
    public static final String TCP_HOST = System.getProperty("norbero.tcp.host", "203.0.113.20");
    /**
     * A non-numeric property throws NumberFormatException while the class loads, so every use of
     * HttpURL fails.
     */
    public static final int TCP_PORT = Integer.parseInt(System.getProperty("norbero.tcp.port", "9900"));

    // 启动页是否显示广告
    public static final String URL_GETSHOWAD = BASE + "/api/AD/GetShowAD";
    // 启动页广告
    public static final String URL_GETSHOWADONE = BASE + "/api/AD/GetShowADOne";
    // 用户信息
    public static final String URL_USERDATA = BASE + "/api/User/GetUserData";
    // 收费标准
    public static final String URL_GETCUSTOMSTANDARD = BASE + "/api/Charge/GetCustomStandard";
    // 故障上报、举报违停
    public static final String URL_UPBACK = BASE + "/api/Feedback/UpBack";
    // 优惠券
    public static final String URL_GETCOUPONDATA = BASE + "/api/Coupon/GetCouponData";
    // 退押金账号
    public static final String URL_DEPOSITLOOK = BASE + "/api/Deposit/DepositLook";
    // 退押金
    public static final String URL_DEPOSITBACK = BASE + "/api/Deposit/DepositBack";
    // 电子围栏
    public static final String URL_FENCEPOINT = BASE + "/api/Fence/FencePoint";
    // 锁车地址
    public static final String URL_UPCLOSEADDRESS = BASE + "/api/Bike/UpCloseAddress";
    // 活动中心
    public static final String URL_GETACTIVEPAGE = BASE + "/api/Active/GetActivePage";
    // 福利页，后接手机号
    public static final String ADurl = BASE + "/Index/Welfare?UserId=";
}
