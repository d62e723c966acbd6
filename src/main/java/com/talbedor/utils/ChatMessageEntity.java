/*
 * Data holder for one chat message, with ids, sender and receiver, body, times in several string
 * forms and picture or media fields. The chatList field lets one instance carry a list of further
 * messages.
 */
package com.talbedor.utils;

import com.talbedor.Models.Pictures;

import java.util.List;

public class ChatMessageEntity {
    public int ActivityId;
    public String ActivityGuid;
    public int MediaId;
    /**
     * Java names are case-sensitive, so Passwordsalt and PasswordSalt are two separate fields that
     * can hold different values.
     */
    public String Passwordsalt;
    public int ParentMessageId;
    public String MessageId;
    public String MessageType;
    public String PasswordSalt;
    public String ReceiverId;
    public String SenderId;
    public String MessageBody;
    public int PictureId;
    /**
     * Message time is held in three separate string fields.
     */
    public String MessageTime;
    public String MessageTimeInDate;
    public String MessageTimeInLong;

    //custom
    public String ChatPictureBinary;
    public String ThumbNailBinary;
    public int chatItemPosition;
    // custom
    public String UserType;
    public String LoginType;
    public String APIFor;

    public String StoreId;

    /**
     * Self-referencing list whose entries are the same type, so nested entries can carry lists of
     * their own.
     */
    public List<ChatMessageEntity> chatList;
    public String CreatedOnUtc;
    public String CurrentTimeStampOnUtc;
    public String PictureType;
    public String SeoFilename;
    public String PictureBinary;
    public String MimeType ;
    public String ImagePath ;
    public String MediaPath ;
    public int Id;
    public String TimeStamp ;
    public int MediaUploadStatus;
    public boolean IsNotificationMessageRead;
    public List<Pictures> Pictures;
    public String SenderName;
    public boolean IsPresistanceRequired;
    /**
     * Option values are strings here, unlike the int option values in ActivityEntity.
     */
    public String Option1Value;
    public String Option2Value;
    public String Option1Name;

}
