/*
 * Holds received chats with the response time as a long and as a string.
 */
package com.talbedor.utils;

import java.util.List;

public class ChatMessagesResponse {
    public List<ChatMessageEntity> ReceiveChats;
    public long ResponseTimeTicks;
    public String CurrentTimeStamp;
}
