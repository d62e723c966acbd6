/*
 * Hooks for an HTTP GET call's start, response, progress and failure.
 */
package com.talbedor.listeners;

public interface MyHttpGetListener {
    void preExecute();
    void callback(String responseStr);
    void onProgress(int progress);
    void connectionFailed();
}
