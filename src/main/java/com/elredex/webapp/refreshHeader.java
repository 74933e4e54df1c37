package com.elredex.webapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部：刷新提示和页面设置的文字
 */
public class refreshHeader extends LinearLayout {

    private TextView adTextView;

    public refreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        TextView titleView = new TextView(context);
        titleView.setText("正在刷新...");
        titleView.setTextColor(Color.DKGRAY);
        adTextView = new TextView(context);
        adTextView.setTextColor(Color.GRAY);
        addView(titleView);
        addView(adTextView);
    }

    public void setAdText(String text) {
        adTextView.setText(text);
    }
}
