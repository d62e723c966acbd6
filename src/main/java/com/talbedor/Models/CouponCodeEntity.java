/*
 * Plain data holder for one discount: its type id, its value as text and its code.
 */
package com.talbedor.Models;

/**
 * Discount applied to an order, as the backend sends it.
 */
public class CouponCodeEntity {
    public int DiscountTypeId;
    public String DiscountValue;
    public String CouponCode;
}
