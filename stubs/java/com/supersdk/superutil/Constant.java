package com.supersdk.superutil;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public class Constant {
    public static final String tagWarn = "supersdk";
}
