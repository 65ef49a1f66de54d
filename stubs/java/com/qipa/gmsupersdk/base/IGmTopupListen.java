/*
 * The stub's store dialog calls this when its top-up button is pressed.
 */
package com.qipa.gmsupersdk.base;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public interface IGmTopupListen {
    void onTopupClick();
}
