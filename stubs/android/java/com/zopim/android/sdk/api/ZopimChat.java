// Stand-in for com.zopim.android.sdk.api.ZopimChat (Zopim chat SDK, which no registry serves):
// keeps the visitor's details for ZopimChatActivity. No chat service.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static VisitorInfo visitorInfo;

    /** Names the account the chat belongs to; with no chat service there is nothing to keep it for. */
    public static void init(String accountKey) {
    }

    /** Sets who is chatting; the chat screen shows and signs messages with it. */
    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }

    /** The details last set with setVisitorInfo, or null. */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    private ZopimChat() {
    }
}
