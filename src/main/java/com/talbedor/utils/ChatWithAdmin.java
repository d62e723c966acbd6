/*
 * Flat data holder for a message with media fields. It repeats several ChatMessageEntity fields,
 * but StoreId here is an int, and it also carries both Passwordsalt and PasswordSalt.
 */
package com.talbedor.utils;

public class ChatWithAdmin {
    public int Id;
    public String SenderId;
    public String ImagePath ;
    public String MediaPath ;
    public String MessageBody;
    public String MessageType;
    public String MimeType;
    public String Passwordsalt;
    public String PasswordSalt;
    public String PictureBinary;
    public String PictureType;
    public String SeoFilename;
    public String CreatedOnUtc;
    public String CurrentTimeStampOnUtc;
    public String LoginType;
    public String APIFor;
    public int StoreId;
    public int ParentChatId;
    public int MediaId;
}
