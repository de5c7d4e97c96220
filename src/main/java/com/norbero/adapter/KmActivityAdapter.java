/*
 * List adapter for activity items: each row, inflated from item_km, shows the item's title and
 * content.
 */
package com.norbero.adapter;

import android.content.Context;

import com.norbero.R;
import com.norbero.adapter.base.AbsBaseAdapter;
import com.norbero.bean.KmActivityBean;

/**
 * 活动中心列表
 */
public class KmActivityAdapter extends AbsBaseAdapter<KmActivityBean.DataBean> {

    public KmActivityAdapter(Context context) {
        super(context, R.layout.item_km);
    }

    @Override
    public void onBindData(ViewHolder holder, KmActivityBean.DataBean data, int position) {
        // The calls can be chained because onBindTextView returns the holder.
        holder.onBindTextView(R.id.tv_km_title, data.getTitle())
                .onBindTextView(R.id.tv_km_content, data.getContent());
    }
}
