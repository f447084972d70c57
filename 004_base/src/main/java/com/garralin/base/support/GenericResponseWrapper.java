package com.garralin.base.support;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class GenericResponseWrapper extends HttpServletResponseWrapper {
	public GenericResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public byte[] getData() {
		return null;
	}
}
