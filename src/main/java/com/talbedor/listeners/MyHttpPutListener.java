/*
 * Hooks for an HTTP PUT call's start, response, progress and failure.
 */
package com.talbedor.listeners;

public interface MyHttpPutListener {
    void preExecute();
    void callback(String responseStr);
    void onProgress(int progress);
    void connectionFailed();
}
