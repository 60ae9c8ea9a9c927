/*
 * Replacement for AndroidAutoSize's CancelAdapt (not served): the marker an activity implements to
 * be left out of screen-size adaptation. This build does no such adaptation, so it marks only.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
