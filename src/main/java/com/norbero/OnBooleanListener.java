/*
 * Single-method callback that carries a yes/no result, such as a permission answer.
 */
package com.norbero;

/**
 * 权限请求等是/否结果的回调
 */
public interface OnBooleanListener {
    void onClick(boolean bln);
}
