package com.elredex.webapp.getui;

import com.igexin.sdk.PushService;

// 个推的推送服务
public class getuiPushService extends PushService {
}
