/*
 * Holds one push message with the same fields as the NotificationMessages columns, all as text.
 */
package com.talbedor.utils;

/**
 * A stored push message.
 */
public class NotificationEntity {
    public String ActivityGuid;
    public String ActivityId;
    public String SenderId;
    public String SenderName;
    public String MessageBody;
    public String CurrentNotificationTime;
}
