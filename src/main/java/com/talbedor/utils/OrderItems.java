/*
 * Plain cart-item record; Price is kept as text, not a number.
 */
package com.talbedor.utils;

/**
 * One item of an order's cart.
 */
public class OrderItems {
    public int ProductId;
    public String ProductName;
    public int Quantity;
    public String Price;
}
