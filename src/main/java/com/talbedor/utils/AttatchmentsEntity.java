/*
 * Names one attachment and its file path, linked to a picture and an order.
 */
package com.talbedor.utils;

public class AttatchmentsEntity {
    public String AttatchmentsName;
    public String FilePath;
    public String PictureId;
    public  String OrderId;
}
