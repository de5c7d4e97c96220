/*
 * Base list adapter for one row layout over a list of items. getView reuses recycled rows, keeps a
 * ViewHolder in each row's tag and passes it to the subclass's onBindData. The holder caches each
 * view lookup per row. setDatas swaps the list and redraws.
 */
package com.norbero.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表、一种条目布局的通用适配器。
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    private final int layoutId;
    private List<T> datas = new ArrayList<>();

    public AbsBaseAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setDatas(List<T> datas) {
        // Null becomes an empty list so getCount never fails; the given list is kept as a
        // reference, not copied.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID doesn't stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed; false keeps it unattached,
        // because the list attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, recycled or not, so onBindData must set each field it uses
        // to overwrite old values.
        onBindData(holder, getItem(position), position);
        return convertView;
    }

    public abstract void onBindData(ViewHolder holder, T data, int position);

    public class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Each id is searched in the row once and then served from the cache.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public ViewHolder onBindTextView(int id, String text) {
            ((TextView) getView(id)).setText(text);
            // Returning the holder lets several bindings be chained.
            return this;
        }
    }
}
