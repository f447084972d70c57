/*
 * Maps a row of tb_region with its bounding extent and its boundary geometry, and offers two
 * constructors: one fills the name, code and extent, the other also the parent code, pinyin, head
 * and level. On persist the snowflake generator gives each row a string id, so callers leave id
 * unset.
 */
package com.garralin.base.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;
import org.locationtech.jts.geom.Geometry;

/**
 * 行政区划 with its extent and boundary, on the same table as Region.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_region")
public class RegionDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name = "idGenerator", strategy = "com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "idGenerator")
	@Column(name = "f_id")
	private String id;

	@Column(name = "f_xzqmc")
	private String name;

	@Column(name = "f_xzqdm")
	private String code;

	@Column(name = "f_pcode")
	private String pcode;

	@Column(name = "f_level")
	private Integer level;

	@Column(name = "f_version")
	private String version;

	@Column(name = "f_type")
	private Integer type;

	@Column(name = "f_pinyin")
	private String pinyin;

	@Column(name = "f_head")
	private String head;

	/**
	 * xmin, ymin, xmax and ymax hold the extent as four separate columns, next to the full outline
	 * kept in shape.
	 */
	@Column(name = "f_xmin")
	private Double xmin;

	@Column(name = "f_ymin")
	private Double ymin;

	@Column(name = "f_xmax")
	private Double xmax;

	@Column(name = "f_ymax")
	private Double ymax;

	@Column(name = "shape")
	private Geometry shape;

	/**
	 * Takes the extent in the order xmin, ymin, xmax, ymax, then sets the fields the shorter
	 * constructor leaves null; version, type and shape stay null with either constructor.
	 */
	public RegionDetail(String name, String code, String pcode, Double xmin, Double ymin, Double xmax, Double ymax,
			String pinyin, String head, Integer level) {
		this(name, code, xmin, ymin, xmax, ymax);
		this.pcode = pcode;
		this.pinyin = pinyin;
		this.head = head;
		this.level = level;
	}

	public RegionDetail(String name, String code, Double xmin, Double ymin, Double xmax, Double ymax) {
		this.name = name;
		this.code = code;
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}
}
