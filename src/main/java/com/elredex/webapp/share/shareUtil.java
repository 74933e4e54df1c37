package com.elredex.webapp.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.elredex.webapp.weixin.shareListenerInterface;
import com.elredex.webapp.weixin.wxshareUtil;

/**
 * 分享工具类：分享面板、链接分享、图片分享
 */
public class shareUtil {

    private static final SnsPlatform[] PLATFORMS = {
            new SnsPlatform(Wechat.Name, "微信好友"),
            new SnsPlatform(WechatMoments.Name, "朋友圈"),
            new SnsPlatform(QQ.Name, "QQ"),
            new SnsPlatform(QZone.Name, "QQ空间")
    };

    private Activity activity;

    public shareUtil(Activity activity) {
        this.activity = activity;
    }

    //分享面板，分享链接
    public void showShareBoard(final String title, final String text, String url, final String imageUrl) {
        showBoard(url, new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, String url) {
                shareLink(snsPlatform.getName(), title, text, url, imageUrl);
            }
        });
    }

    //分享面板，分享本地图片
    public void showShareBoardByImage(final String title, final String text, String url, final String imagePath) {
        showBoard(url, new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, String url) {
                share(snsPlatform.getName(), Platform.SHARE_IMAGE, title, text, url, null, imagePath);
            }
        });
    }

    //分享网页链接到指定平台
    public void shareLink(String platformName, String title, String text, String url, String imageUrl) {
        share(platformName, Platform.SHARE_WEBPAGE, title, text, url, imageUrl, null);
    }

    private void share(String platformName, int shareType, String title, String text, String url, String imageUrl, String imagePath) {
        ShareParams params = new ShareParams();
        params.setShareType(shareType);
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        params.setImageUrl(imageUrl);
        params.setImagePath(imagePath);
        JShareInterface.share(platformName, params, actionListener);
    }

    private void showBoard(final String url, final ShareBoardlistener listener) {
        String[] labels = new String[PLATFORMS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = PLATFORMS[i].getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onclick(PLATFORMS[which], url);
                    }
                })
                .show();
    }

    //分享结果交给 wxshareUtil 上设置的回调
    private PlatActionListener actionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            shareListenerInterface callback = wxshareUtil.getInstance().getShareCallback();
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            shareListenerInterface callback = wxshareUtil.getInstance().getShareCallback();
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            shareListenerInterface callback = wxshareUtil.getInstance().getShareCallback();
            if (callback != null) {
                callback.onCancel();
            }
        }
    };
}
