/*
 * Plain data holder with seven public string fields and one integer GroupId, and no behaviour.
 */
package com.talbedor.firebase;

public class VerifyNumberModel {

    public String Status;
    public String Response;
    public String CustomerId;
    public String PhoneNumber;
    public String LoginType;
    public String PasswordSalt;
    public int GroupId;
    public String Message;

}
