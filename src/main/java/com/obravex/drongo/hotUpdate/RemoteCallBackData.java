/*
 * Pairs a load's key with its result, so one callback can tell many loads apart.
 */
package com.obravex.drongo.hotUpdate;

/**
 * The key of one remote load and what it loaded, null when it failed.
 */
public class RemoteCallBackData {
    public String key;
    public Object data;

    public RemoteCallBackData(String key, Object data) {
        this.key = key;
        this.data = data;
    }
}
