/*
 * Plain order record whose fields match the HomeScreenOrders columns;
 * MerchantDBHelper.updateOrderStatus writes its seven flags back by OrderId.
 */
package com.talbedor.utils;

/**
 * An order row of the home-screen lists. Option1Value..Option7Value flag the tab the order belongs to.
 */
public class UserActivityEntity {
    public String OrderId;
    public String CustomerName;
    public String CustomerPhoneNumber;
    public String OrderStatusId;
    public String DeliveryFee;
    public String CreatedOn;
    public String LastActivityTimestamp;
    public String CurrentTimeStamp;
    /**
     * Each flag is 0 or 1, ordered like OPTION_COLUMNS: Option1Value for pending through
     * Option7Value for dispatched.
     */
    public int Option1Value;
    public int Option2Value;
    public int Option3Value;
    public int Option4Value;
    public int Option5Value;
    public int Option6Value;
    public int Option7Value;
    public boolean RemoveOrder;
}
