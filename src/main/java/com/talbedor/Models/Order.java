/*
 * Holds one order's id, the only field it carries.
 */
package com.talbedor.Models;

/**
 * An order entry of the orders lists.
 */
public class Order {
    public String OrderId;
}
