/*
 * Checks two servlet helpers: GenericResponseWrapper, which keeps what a handler writes instead of
 * sending it on, and FileUploadProgressListener, which records upload progress in the HTTP session
 * under a key it chooses.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.base.support.listener.FileUploadProgressListener;
import com.garralin.base.support.model.Progress;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class ServletHelpersTest {

    @Test
    void wrapperKeepsWhatIsWrittenByStreamAndWriter() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setCharacterEncoding("UTF-8");
        GenericResponseWrapper wrapper = new GenericResponseWrapper(response);
        // Bytes written to the stream show up in getData at once, before any writer is used.
        wrapper.getOutputStream().write(new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, wrapper.getData());
        PrintWriter writer = wrapper.getWriter();
        writer.print("数据");
        byte[] text = "数据".getBytes(StandardCharsets.UTF_8);
        // The expected array is the two stream bytes followed by the UTF-8 bytes of the text, 2 +
        // 6 = 8 bytes, so output from both channels is kept in the order it was written.
        byte[] expected = new byte[2 + text.length];
        expected[0] = 1;
        expected[1] = 2;
        System.arraycopy(text, 0, expected, 2, text.length);
        assertArrayEquals(expected, wrapper.getData());
        // Nothing reached the wrapped response, so the wrapper holds the data rather than passing
        // it through.
        assertEquals(0, response.getContentAsByteArray().length);
    }

    private Progress parse(HttpSession session, FileUploadProgressListener listener, String key) throws Exception {
        // A two-part multipart body with boundary b: a file part f and a plain field g, so the
        // parser returns two items.
        String body = "--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nhello\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"g\"\r\n\r\nvalue\r\n--b--\r\n";
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        request.setContentType("multipart/form-data; boundary=b");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        upload.setProgressListener(listener);
        assertEquals(2, upload.parseRequest(request).size());
        Progress progress = (Progress) session.getAttribute(key);
        // The body is ASCII, so its char length equals its byte length and can be compared with
        // the listener's byte counts.
        assertEquals(body.length(), progress.getContentLength());
        assertEquals(body.length(), progress.getBytesRead());
        assertEquals(2, progress.getItems());
        return progress;
    }

    @Test
    void uploadProgressIsKeptInSession() throws Exception {
        MockHttpSession session = new MockHttpSession();
        parse(session, new FileUploadProgressListener(session), FileUploadProgressListener.UploadStatus);
        parse(session, new FileUploadProgressListener(session, "job-7"), "job-7");
        // With workId in the session and no key given, the listener stores progress under the
        // workId value.
        session.setAttribute("workId", "work-9");
        parse(session, new FileUploadProgressListener(session), "work-9");
        // A blank key falls back to the default UploadStatus key, not to the workId still held in
        // the session.
        parse(session, new FileUploadProgressListener(session, " "), FileUploadProgressListener.UploadStatus);
    }
}
