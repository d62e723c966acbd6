/*
 * Hooks for an HTTP DELETE call's start, response, progress and failure.
 */
package com.talbedor.listeners;

public interface MyHttpDeleteListener {
    void preExecute();
    void callback(String responseStr);
    void onProgress(int progress);
    void connectionFailed();
}
