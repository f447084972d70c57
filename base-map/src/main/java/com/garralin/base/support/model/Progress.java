package com.garralin.base.support.model;

import lombok.Data;

/**
 * Progress of a file upload.
 */
@Data
public class Progress {
	private long bytesRead;
	private long contentLength;
	private int items;
}
