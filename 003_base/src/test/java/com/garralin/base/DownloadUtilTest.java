package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garralin.base.util.DownloadUtil;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class DownloadUtilTest {

    private final byte[] bytes = new byte[5000];

    private void assertDownload(MockHttpServletResponse response, String fileName) {
        assertEquals("attachment; filename=\"" + fileName + "\"", response.getHeader("Content-disposition"));
        assertEquals("5000", response.getHeader("Content-Length"));
        assertArrayEquals(bytes, response.getContentAsByteArray());
    }

    @Test
    void fileBytesAndStreamAreWritten(@TempDir Path dir) throws Exception {
        bytes[4999] = 7;
        Path file = Files.write(dir.resolve("a.bin"), bytes);
        MockHttpServletResponse response = new MockHttpServletResponse();
        DownloadUtil.downloadFile(file.toString(), new MockHttpServletRequest(), response);
        assertDownload(response, "a.bin");

        response = new MockHttpServletResponse();
        DownloadUtil.downloadBytes("b.bin", bytes, new MockHttpServletRequest(), response);
        assertDownload(response, "b.bin");

        response = new MockHttpServletResponse();
        MockHttpServletRequest ie = new MockHttpServletRequest();
        ie.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Trident/7.0)");
        DownloadUtil.downloadStream("c d.bin", new ByteArrayInputStream(bytes), ie, response);
        assertDownload(response, "c+d.bin");
    }

    @Test
    void missingFileIsRefused(@TempDir Path dir) {
        assertThrows(IllegalStateException.class, () -> DownloadUtil.downloadFile(dir.resolve("none").toString(),
                new MockHttpServletRequest(), new MockHttpServletResponse()));
    }
}
