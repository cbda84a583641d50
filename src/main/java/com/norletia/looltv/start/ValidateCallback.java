/*
 * Receives the msg value that ValidateTask parsed, or null when none was found.
 */
package com.norletia.looltv.start;

public interface ValidateCallback {
   void onValidateResult(String result);
}
