package com.garralin.base.support;

/**
 * Base of the zip helpers; holds the copy buffer size.
 */
public class ZipUtils {
    protected int bufSize;

    public ZipUtils(int bufSize) {
        this.bufSize = bufSize;
    }
}
