package com.garralin.base.util;

public class BaseUtil {

    /**
     * Closes each resource that is not null; a failure to close one does not stop the others.
     */
    public static void close(AutoCloseable... closeables) {
        for (AutoCloseable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
