/*
 * ListView adapter over a list of login types. Each row is a plain TextView showing the type's
 * enum name.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.List;

/**
 * 第三方登录方式的列表：每行显示登录方式的名字，行的 tag 是登录方式的 type 值（Integer）
 */
public class ThirdPartyAdapter extends BaseAdapter {

    private final Context context;
    private final List<LoginType> items;

    public ThirdPartyAdapter(Context context, List<LoginType> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LoginType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is built.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        LoginType type = items.get(position);
        row.setText(type.name());
        // The tag holds the type's integer value, so a click handler can read it back from the
        // row.
        row.setTag(type.getLoginType());
        return row;
    }
}
