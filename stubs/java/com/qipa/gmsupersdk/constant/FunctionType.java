/*
 * Each constant's name becomes the title of the stub's store dialog.
 */
package com.qipa.gmsupersdk.constant;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public enum FunctionType {
    GMStore, ResourcesStore, SuperDiscount
}
