/*
 * Checks TempDataHelper's save and get, its cap on expiry, and its purge of expired entries.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.helper.TempDataHelper;

import org.junit.jupiter.api.Test;

class TempDataHelperTest {

    @Test
    void saveGetAndExpire() throws Exception {
        TempDataHelper helper = new TempDataHelper();
        String live = helper.save("a.txt", new byte[]{1, 2});
        String dead = helper.save("b.txt", new byte[]{3}, 1);
        // The caller asks for one hour, but the expiry is held to at most ten minutes from now.
        String capped = helper.save("c.txt", new byte[]{4}, 60 * 60 * 1000L);
        assertArrayEquals(new byte[]{1, 2}, helper.get(live).getData());
        assertTrue(helper.get(capped).getExpire() <= System.currentTimeMillis() + 10 * 60 * 1000L);
        // The 1 ms entry is past its expiry after a 5 ms sleep, so check removes it while the
        // entry with the default lifetime stays.
        Thread.sleep(5);
        helper.check();
        assertNull(helper.get(dead));
        assertArrayEquals(new byte[]{1, 2}, helper.get(live).getData());
    }
}
