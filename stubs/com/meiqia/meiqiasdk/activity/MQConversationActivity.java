/** Stand-in for the Meiqia chat SDK (not served): a plain conversation screen built in code. */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.callback.OnLinkClickCallback;
import com.meiqia.meiqiasdk.util.MQConfig;

public class MQConversationActivity extends Activity {
    public static final String CLIENT_ID = "clientId";
    public static final String CUSTOMIZED_ID = "customizedId";
    private TextView messageView;
    private EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让顾客上线
        MQManager.getInstance(this).setClientOnline(getIntent().getStringExtra(CLIENT_ID), getIntent().getStringExtra(CUSTOMIZED_ID));

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // 标题栏
        TextView titleView = new TextView(this);
        titleView.setText("客服");
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        if (MQConfig.ui.titleBackgroundResId != 0) {
            titleView.setBackgroundResource(MQConfig.ui.titleBackgroundResId);
        }
        if (MQConfig.ui.titleTextColorResId != 0) {
            titleView.setTextColor(getResources().getColor(MQConfig.ui.titleTextColorResId));
        }
        root.addView(titleView);

        // 消息区，消息中的链接可点击
        messageView = new TextView(this);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(messageView);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // 输入栏
        LinearLayout inputBar = new LinearLayout(this);
        inputView = new EditText(this);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(this);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping send only adds the text to this screen, so no message leaves the device
                // and no reply ever arrives, unlike the real conversation screen, which sends
                // messages to an agent.
                addMessage(inputView.getText().toString());
                inputView.setText("");
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar);

        setContentView(root);
    }

    // 把一条消息加入消息区，网址换成交给 OnLinkClickCallback 的链接
    private void addMessage(String text) {
        SpannableString message = new SpannableString(text);
        Linkify.addLinks(message, Linkify.WEB_URLS);
        URLSpan[] spans = message.getSpans(0, message.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            int start = message.getSpanStart(spans[i]);
            int end = message.getSpanEnd(spans[i]);
            message.removeSpan(spans[i]);
            message.setSpan(new LinkSpan(spans[i].getURL()), start, end, 0);
        }
        messageView.append(message);
        messageView.append("\n");
    }

    private class LinkSpan extends URLSpan {
        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            OnLinkClickCallback callback = MQConfig.getOnLinkClickCallback();
            if (callback == null) {
                super.onClick(widget);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
            callback.onClick(MQConversationActivity.this, intent, getURL());
        }
    }
}
