/*
 * Carries the numeric PharmacyId and OTP together with the APIFor tag.
 */
package com.talbedor.Models;

/**
 * Body of the pharmacy authentication request.
 */
public class SignInEntity {
    public int PharmacyId;
    public int OTP;
    public String APIFor;
}
