/** Stand-in for the Meiqia chat SDK (not served): a link tapped in the conversation. */
package com.meiqia.meiqiasdk.callback;

import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public interface OnLinkClickCallback {
    void onClick(MQConversationActivity conversationActivity, Intent intent, String url);
}
