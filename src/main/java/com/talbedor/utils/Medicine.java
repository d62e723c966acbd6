/*
 * Product id and name, plus boxed MRP and discount values that may be null.
 */
package com.talbedor.utils;

public class Medicine {
    public int ProductId;
    public String Name;
    public Double MRP;
    public Double Discount;
}
