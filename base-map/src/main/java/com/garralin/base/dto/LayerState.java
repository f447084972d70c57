package com.garralin.base.dto;

import lombok.Data;

/**
 * Whether vector (v), image (i) and terrain (t) layers are configured.
 */
@Data
public class LayerState {
	private boolean v;
	private boolean i;
	private boolean t;
}
