/*
 * Wraps one preferences file that holds the pharmacy's sign-in data and flags behind typed getters
 * and setters. A single shared instance is kept and is rebuilt only when a caller's application
 * context differs. Every setter commits synchronously, so a value just written is readable by the
 * next getter. clear wipes the whole file, the device guid included.
 */
package com.talbedor.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.talbedor.R;

import java.util.UUID;

/**
 * The signed-in pharmacy's credentials and flags, kept in the preferences file named by
 * shared_prefs_credentials. Getters return "" or false when a value is not stored.
 */
public class LoginCredentials {

    /**
     * Shared by all callers; getInstance is synchronized so two threads cannot each build their
     * own instance at once.
     */
    private static LoginCredentials instance;
    private final Context context;
    private final SharedPreferences preferences;

    private LoginCredentials(Context context) {
        // Keeps the application context rather than the caller's, so the static instance holds no
        // activity; getInstance also compares against this context.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_prefs_credentials), Context.MODE_PRIVATE);
    }

    public static synchronized LoginCredentials getInstance(Context context) {
        // An activity and a service of the same app share one application context, so both get the
        // same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LoginCredentials(context);
        }
        return instance;
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        preferences.edit().putString(key, value).commit();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getPharmacyId() { return get("PharmacyId"); }

    public void setPharmacyId(String pharmacyId) { put("PharmacyId", pharmacyId); }

    public String getPharmacyName() { return get("PharmacyName"); }

    public void setPharmacyName(String pharmacyName) { put("PharmacyName", pharmacyName); }

    public String getEmailAddress() { return get("EmailAddress"); }

    public void setEmailAddress(String emailAddress) { put("EmailAddress", emailAddress); }

    public String getNickName() { return get("NickName"); }

    public void setNickName(String nickName) { put("NickName", nickName); }

    public String getPasswordSalt() { return get("PasswordSalt"); }

    public void setPasswordSalt(String passwordSalt) { put("PasswordSalt", passwordSalt); }

    public String getPhoneNumber() { return get("PhoneNumber"); }

    public void setPhoneNumber(String phoneNumber) { put("PhoneNumber", phoneNumber); }

    /**
     * A random id made on first use and kept from then on.
     */
    public String getDeviceGuid() {
        String guid = get("DeviceGuid");
        // An empty stored value counts as missing, so after clear() the next call creates a new
        // guid.
        if (guid.equals("")) {
            guid = UUID.randomUUID().toString();
            put("DeviceGuid", guid);
        }
        return guid;
    }

    /**
     * Read only; this class has no setter for it.
     */
    public String getGCMRegID() { return get("GCMRegID"); }

    /**
     * The installed app's versionName, "" when it cannot be read.
     */
    public String getAppVersion() {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null; callers get "" instead.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    /**
     * The version stored by setCurrentAppVersion, not read from the package, so it can differ from
     * getAppVersion after an update until it is set again.
     */
    public String getCurrentAppVersion() { return get("CurrentAppVersion"); }

    public void setCurrentAppVersion(String version) { put("CurrentAppVersion", version); }

    public boolean isActive() { return preferences.getBoolean("IsActive", false); }

    public void setIsActive(boolean isActive) { put("IsActive", isActive); }

    /**
     * Stores a boolean under "AuthCode", not a code.
     */
    public void saveAuthCode(boolean saved) { put("AuthCode", saved); }

    public boolean isAuthCodeSaved() { return preferences.getBoolean("AuthCode", false); }

    public boolean isIconUploaded() { return preferences.getBoolean("IconUploaded", false); }

    public void setIconUploaded(boolean uploaded) { put("IconUploaded", uploaded); }

    public boolean isVerifiedUser() { return preferences.getBoolean("VerifiedUser", false); }

    public void setVerifiedUser(boolean verified) { put("VerifiedUser", verified); }

    /**
     * These three flags are written here, but no getter of this class reads them.
     */
    public void setCompleteBackendHit(boolean hit) { put("CompleteBackendHit", hit); }

    public void setCancelledBackendHit(boolean hit) { put("CancelledBackendHit", hit); }

    public void setTransitBackendHit(boolean hit) { put("TransitBackendHit", hit); }

    public void clear() {
        // Removes every key, so afterwards the getters return "" or false and getDeviceGuid makes
        // a fresh guid.
        preferences.edit().clear().commit();
    }
}
