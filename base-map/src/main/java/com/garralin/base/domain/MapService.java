/*
 * Maps one tb_map_service row: a map service with its URL, type, format, layers, sort position and
 * visibility flag, with Lombok supplying the accessors.
 */
package com.garralin.base.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

/**
 * 地图服务 (layer) under a data type, whose id is its pid.
 */
@Data
@Entity
@Table(name = "tb_map_service")
public class MapService implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same string snowflake generator as the other map entities, so the id is set on
	 * insert.
	 */
	@Id
	@GenericGenerator(name = "idGenerator", strategy = "com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "idGenerator")
	@Column(name = "f_id")
	private String id;

	/**
	 * Holds the id of the owning MapDataType; MapDataType.children is loaded through this column.
	 */
	@Column(name = "f_pid")
	private String pid;

	@Column(name = "f_name")
	private String name;

	@Column(name = "f_url")
	private String url;

	@Column(name = "f_type")
	private String type;

	@Column(name = "f_format")
	private String format;

	/**
	 * This is the key MapDataType orders its children list by.
	 */
	@Column(name = "f_sort")
	private Integer sort;

	@Column(name = "f_isvisible")
	private Integer isVisible;

	@Column(name = "f_layers")
	private String layers;
}
