/*
 * Holds an activity GUID, a user GUID and a long last-read time.
 */
package com.talbedor.utils;

public class ChatMessageRequest {
    public String completeActivityGuid;
    public long lastChatReadTime;
    public String userGuid;
}
