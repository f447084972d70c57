/*
 * Checks DownloadUtil's three ways to send a download, from a file path, a byte array and a
 * stream, by inspecting the headers and body each one writes.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.base.util.DownloadUtil;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class DownloadUtilTest {

    /**
     * Five thousand bytes; the test sets the last one to 7, so a truncated or padded body fails
     * the content check.
     */
    private final byte[] bytes = new byte[5000];

    private void assertDownload(MockHttpServletResponse response, String fileName, String length) {
        // The file name is quoted inside the attachment header, and Content-Length is compared as
        // the header's text.
        assertEquals("attachment; filename=\"" + fileName + "\"", response.getHeader("Content-disposition"));
        assertEquals(length, response.getHeader("Content-Length"));
        assertArrayEquals(bytes, response.getContentAsByteArray());
    }

    @Test
    void fileBytesAndStreamAreWritten(@TempDir Path dir) throws Exception {
        bytes[4999] = 7;
        Path file = Files.write(dir.resolve("a.bin"), bytes);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The name sent to the client is the last element of the path, here a.bin.
        DownloadUtil.downloadFile(file.toString(), new MockHttpServletRequest(), response);
        assertDownload(response, "a.bin", "5000");

        response = new MockHttpServletResponse();
        DownloadUtil.downloadBytes("b.bin", bytes, new MockHttpServletRequest(), response);
        assertDownload(response, "b.bin", "5000");

        response = new MockHttpServletResponse();
        MockHttpServletRequest ie = new MockHttpServletRequest();
        // With a Trident user agent the name comes back URL-encoded, so the space in c d.bin
        // becomes a plus.
        ie.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Trident/7.0)");
        // A stream that has only part of its bytes available at first gets no Content-Length.
        DownloadUtil.downloadStream("c d.bin", new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 100),
                new ByteArrayInputStream(bytes, 100, 4900)), ie, response);
        assertDownload(response, "c+d.bin", null);
    }

    @Test
    void missingFileIsRefused(@TempDir Path dir) {
        // A path that leads to no file makes downloadFile throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> DownloadUtil.downloadFile(dir.resolve("none").toString(),
                new MockHttpServletRequest(), new MockHttpServletResponse()));
    }
}
