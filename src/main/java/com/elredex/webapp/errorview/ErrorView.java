package com.elredex.webapp.errorview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页打不开时显示的错误页：标题、副标题、重新加载和返回按钮
 */
public class ErrorView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    private Button retryButton;
    private Button backButton;
    private RetryListener listener;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.DKGRAY);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.GRAY);
        retryButton = new Button(context);
        backButton = new Button(context);
        addView(titleView);
        addView(subtitleView);
        addView(retryButton);
        addView(backButton);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    public void setConfig(Config config) {
        titleView.setText(config.title);
        subtitleView.setText(config.subtitle);
        retryButton.setText(config.retryText);
        backButton.setText(config.backText);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnRetryListener(RetryListener listener) {
        this.listener = listener;
    }

    public interface RetryListener {
        void onRetry();

        void onBack();
    }

    public static class Config {
        private String title;
        private String subtitle;
        private String retryText;
        private String backText;

        public static Config create() {
            return new Config();
        }

        public Config title(String title) {
            this.title = title;
            return this;
        }

        public Config subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Config retryText(String retryText) {
            this.retryText = retryText;
            return this;
        }

        public Config backText(String backText) {
            this.backText = backText;
            return this;
        }

        public Config build() {
            return this;
        }
    }
}
