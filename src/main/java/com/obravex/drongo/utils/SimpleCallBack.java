/*
 * Receivers read the SimpleCallBackData's type to tell a finished load from a failed one.
 */
package com.obravex.drongo.utils;

/**
 * Completion callback of a load or an update. The value is a SimpleCallBackData.
 */
public interface SimpleCallBack {
    void simpleCallBackHandler(Object value);
}
