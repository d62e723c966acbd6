/*
 * Holds the backend base URL and the app name; SITE_URL is the same value as WEB_API_URL, and
 * request paths are appended to it.
 */
package com.talbedor.Models;

/**
 * App-wide settings. The backend's base URL comes from the "talbedor.api.url" system property, so a
 * run on this machine points it at the local server.
 */
public class Constants {
    public static final String WEB_API_URL = System.getProperty("talbedor.api.url", "http://localhost:8080/");
    public static final String SITE_URL = WEB_API_URL;
    public static final String APP_NAME = "BMPharmacy";
}
