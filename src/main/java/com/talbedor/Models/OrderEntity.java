/*
 * Plain data holder with the store, salt, wanted status id, time stamp and APIFor.
 */
package com.talbedor.Models;

/**
 * Body of an orders request for one status tab.
 */
public class OrderEntity {
    public int StoreId;
    public String PasswordSalt;
    public int OrderStatusId;
    public String TimeStamp;
    public String APIFor;
}
