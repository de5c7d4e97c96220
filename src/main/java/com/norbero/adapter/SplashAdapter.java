package com.norbero.adapter;

/**
 * 启动页引导图的适配器；启动页现在只显示一张图，MainActivity 只声明了它。
 */
public class SplashAdapter {
}
