package com.supersdk.application;

import android.app.Application;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public class SuperApplication extends Application {
}
