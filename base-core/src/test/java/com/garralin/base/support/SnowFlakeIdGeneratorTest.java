/*
 * Checks both snowflake Hibernate generators with null session and entity arguments, so neither
 * generator may need them.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SnowFlakeIdGeneratorTest {

    @Test
    void idsAreDistinctAndIncreasing() {
        SnowFlakeIdGenerator generator = new SnowFlakeIdGenerator();
        Set<Long> ids = new HashSet<>();
        long last = 0;
        // Runs 100000 calls in a tight loop. Each id must exceed the one before it, and the set
        // must end with 100000 entries, so no repeat slips through.
        for (int i = 0; i < 100000; i++) {
            long id = (Long) generator.generate(null, null);
            assertTrue(id > last);
            last = id;
            ids.add(id);
        }
        assertEquals(100000, ids.size());
    }

    @Test
    void strIdsAreDecimalText() {
        SnowFlakeIdStrGenerator generator = new SnowFlakeIdStrGenerator();
        String first = (String) generator.generate(null, null);
        String second = (String) generator.generate(null, null);
        // Both strings must parse as long, and they are compared as numbers, not as text.
        assertTrue(Long.parseLong(second) > Long.parseLong(first));
    }
}
