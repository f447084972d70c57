package com.garralin.base.support;

/**
 * Snowflake ids: milliseconds since 2020-01-01 in the high bits, then a 22-bit sequence within the
 * millisecond. The state is shared by every worker, so ids are unique and increasing in a process.
 */
public class SnowflakeIdWorker {

    private static final long EPOCH = 1577836800000L;
    private static final long SEQUENCE_MASK = (1L << 22) - 1;

    private static long lastTimestamp = -1L;
    private static long sequence = 0L;

    public long nextId() {
        synchronized (SnowflakeIdWorker.class) {
            // A clock that steps back keeps counting in the last millisecond seen.
            long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
            if (timestamp == lastTimestamp) {
                sequence = (sequence + 1) & SEQUENCE_MASK;
                if (sequence == 0) {
                    while (timestamp <= lastTimestamp) {
                        timestamp = System.currentTimeMillis();
                    }
                }
            } else {
                sequence = 0L;
            }
            lastTimestamp = timestamp;
            return ((timestamp - EPOCH) << 22) | sequence;
        }
    }
}
