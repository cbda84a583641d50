/*
 * Receives animation progress as a rate; Appstart acts once it passes 0.5.
 */
package com.norletia.looltv.start;

public interface ProgressListener {
    void onProgress(float rate);
}
