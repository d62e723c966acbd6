/*
 * Hooks for an HTTP POST call's start, response, progress and failure.
 */
package com.talbedor.listeners;

public interface MyHttpPostListener {
    void preExecute();
    void callback(String responseStr);
    void onProgress(int progress);
    void connectionFailed();
}
