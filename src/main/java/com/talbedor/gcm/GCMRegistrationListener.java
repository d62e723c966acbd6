/*
 * Single-method callback interface that receives a registration id string.
 */
package com.talbedor.gcm;

public interface GCMRegistrationListener {
    void registrationCallback(String regId);
}
