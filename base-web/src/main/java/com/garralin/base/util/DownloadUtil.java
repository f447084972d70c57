/*
 * Sends content to an HTTP client as a file attachment, from an InputStream, a byte array or a
 * file path. Each public method first calls beforeDownload to reset the response and set the
 * attachment, CORS and content headers. Only then does it get the servlet output stream and write
 * the body, because headers must be set before the body is written. Streamed copies use a
 * 2048-byte buffer, and any failure is rethrown as an unchecked RuntimeException that carries only
 * the original message.
 */
package com.garralin.base.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.Assert;

/**
 * Static helpers only; no state is kept between requests.
 */
public class DownloadUtil {

    /**
     * 微软
     */
    private final static String[] IE_BROWSERS = {"MSIE", "Trident", "Edge"};
    /**
     * Postman
     */
    private final static String POSTMAN = "PostmanRuntime";

    /** 文件下载 */
    public static void downloadStream(String fileName, InputStream inputStream, HttpServletRequest request,
                                       HttpServletResponse response) {
        // Declared before the try so the finally block can reach them; they stay null if a failure
        // happens before they are created.
        ServletOutputStream stream = null;
        InputStream is = inputStream;
        BufferedInputStream buff = null;
        try {
            // A stream's full length is unknown before it is read, so no Content-Length is sent.
            beforeDownload(fileName, request, response, null);
            stream = response.getOutputStream();
            buff = new BufferedInputStream(is);
            byte[] b = new byte[2048];
            int j;
            // available() shrinks while reading, so copy until end of stream
            while ((j = buff.read(b, 0, 2048)) != -1) {
                stream.write(b, 0, j);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            BaseUtil.close(stream, inputStream, buff);
        }
    }

    /** 文件下载 */
    public static void downloadBytes(String fileName, byte[] bytes, HttpServletRequest request,
                                       HttpServletResponse response) {
        try {
            // Content-Length is the exact array size, so a 5000-byte array sends "5000".
            beforeDownload(fileName, request, response, String.valueOf(bytes.length));
            response.getOutputStream().write(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    /** 文件下载 */
    public static void downloadFile(String filePath, HttpServletRequest request, HttpServletResponse response) {
        downloadFile(filePath, request, response, null);
    }
    /** 文件下载 */
    public static void downloadFile(String filePath, HttpServletRequest request, HttpServletResponse response, Map<String, String> header) {
        File file = new File(filePath);
        // Runs outside the try, so a missing path surfaces as IllegalStateException before any
        // header is touched.
        Assert.state(file.exists(), "路径有误 : " + filePath);
        ServletOutputStream stream = null;
        BufferedInputStream buff = null;
        InputStream is = null;
        String fileName = file.getName();
        try {
            beforeDownload(fileName, request, response, String.valueOf(file.length()), header);
            is = new FileInputStream(file);
            stream = response.getOutputStream();
            buff = new BufferedInputStream(is);
            byte[] b = new byte[2048];
            long l = 0;
            // Counts copied bytes until the file length is reached; a 5000-byte file takes reads
            // of 2048, 2048 and 904.
            while (l < file.length()) {
                int j = buff.read(b, 0, 2048);
                l += j;
                stream.write(b, 0, j);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        } finally {
            BaseUtil.close(stream, is, buff);
        }
    }

    private static void beforeDownload(String fileName, HttpServletRequest request, HttpServletResponse response,
                                       String length) throws UnsupportedEncodingException {
        beforeDownload(fileName, request, response, length, null);
    }

    private static void beforeDownload(String fileName, HttpServletRequest request, HttpServletResponse response,
                                       String length, Map<String, String> header) throws UnsupportedEncodingException {
        // Clears headers, status and buffer set earlier so only the headers below apply; this
        // throws IllegalStateException if the response is already committed.
        response.reset();
        String userAgent = request.getHeader("User-Agent");
        // A missing User-Agent becomes empty, matches no entry and falls to the ISO-8859-1 branch.
        if (userAgent == null) {
            userAgent = "";
        }
        if (Arrays.stream(IE_BROWSERS).anyMatch(userAgent::contains) || userAgent.contains(POSTMAN)) {
            // URLEncoder uses form encoding, so a space in the name becomes '+'.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } else {
            // Reinterprets the UTF-8 bytes as ISO-8859-1 characters so each byte passes into the
            // header unchanged; "报表.xlsx" becomes 6 Latin-1 characters plus ".xlsx".
            fileName = new String(fileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        }
        if (header != null && !header.isEmpty()) {
            // Caller headers go first, so a caller's Content-disposition, Content-Length or CORS
            // header is replaced by the values set below.
            header.forEach(response::setHeader);
        }
        response.setHeader("Content-disposition", String.format("attachment; filename=\"%s\"", fileName));
        if (length != null) {
            response.setHeader("Content-Length", length);
        }
        // Allows any origin to read the download.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE");
        response.setContentType("application/octet-stream");
        response.setCharacterEncoding("UTF-8");
        response.setLocale(Locale.CHINESE);
    }

}
