/*
 * An empty interface with no methods, so implementing it only tags a type.
 */
package com.norletia.looltv.widget;

public interface OptionMenuMarker {
}
