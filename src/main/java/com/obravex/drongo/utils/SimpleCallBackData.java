/*
 * Plain holder with public fields; the type string tells the receiver how to read data.
 */
package com.obravex.drongo.utils;

/**
 * What a SimpleCallBack receives: the type, "complete" or "error", and its data.
 */
public class SimpleCallBackData {
    public String type;
    public Object data;

    public SimpleCallBackData(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
