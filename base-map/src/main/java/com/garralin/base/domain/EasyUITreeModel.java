package com.garralin.base.domain;

import java.util.List;

import lombok.Data;

/**
 * A node of an EasyUI tree.
 */
@Data
public class EasyUITreeModel {
	private String id;
	private String text;
	private List<EasyUITreeModel> children;
}
