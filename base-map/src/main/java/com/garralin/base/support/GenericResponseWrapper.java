/*
 * Captures a servlet response body in memory, where getData can read it after the chain runs,
 * instead of letting it reach the client. getOutputStream and getWriter both write into the same
 * byte buffer.
 */
package com.garralin.base.support;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GenericResponseWrapper extends HttpServletResponseWrapper {
	// What is written through the wrapper is kept here instead of reaching the response.
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private PrintWriter writer;

	public GenericResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	/**
	 * Flushes the writer first, since its encoder may still hold characters that have not reached
	 * the buffer.
	 */
	public byte[] getData() {
		if (writer != null) {
			writer.flush();
		}
		return output.toByteArray();
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return new ServletOutputStream() {
			@Override
			public void write(int b) {
				output.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener writeListener) {
			}
		};
	}

	@Override
	public PrintWriter getWriter() {
		if (writer == null) {
			// Text is encoded with the wrapped response's character encoding as it stands at the
			// first getWriter call.
			writer = new PrintWriter(new OutputStreamWriter(output, Charset.forName(getCharacterEncoding())));
		}
		return writer;
	}
}
