package com.norletia.looltv.p2p;

/**
 * Receives the outcome of StbConfigTask: success is true exactly when message is null, and message
 * otherwise holds the error text.
 */
public interface ResultCallback {
    void onResult(boolean success, String message);
}
