/*
 * Hooks for a web service call's start, success, unpublished, parse error and connection outcomes.
 */
package com.talbedor.listeners;

public interface WebServiceResponseListener {
    void preExecute();
    void positiveResponse();
    void unpublished();
    void jsonParsingError();
    void connectionFailed();
    void noConnectivity();
}
