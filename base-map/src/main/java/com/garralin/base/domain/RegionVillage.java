/*
 * Maps a row of tb_region_village: name, code, parent code, extent, a point and the outline, with
 * a level and a disable flag kept only in memory.
 */
package com.garralin.base.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.locationtech.jts.geom.Geometry;

/**
 * 村; identified by its code. Its level is not stored, the queries pass the constant 5.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_region_village")
public class RegionVillage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The code is the primary key and has no generator, so it must be set before the entity is
	 * persisted, and two villages with the same code are the same row.
	 */
	@Id
	@Column(name = "xzqdm")
	private String code;

	@Column(name = "f_xzqmc")
	private String name;

	@Column(name = "f_pcode")
	private String pcode;

	@Column(name = "f_version")
	private String version;

	@Column(name = "f_xmin")
	private Double xmin;

	@Column(name = "f_xmax")
	private Double xmax;

	@Column(name = "f_ymin")
	private Double ymin;

	@Column(name = "f_ymax")
	private Double ymax;

	@Column(name = "f_x")
	private Double x;

	@Column(name = "f_y")
	private Double y;

	@Column(name = "geom")
	private Geometry shape;

	/**
	 * Transient, so a village loaded by JPA has a null level and disable set to true until code
	 * sets them.
	 */
	@Transient
	private Integer level;

	/**
	 * Disabled until a permission filter enables it.
	 */
	@Transient
	private Boolean disable = true;

	/**
	 * Takes the extent as xmin, xmax, ymin, ymax; the longer constructors chain through this one
	 * and then add level, parent code and the point.
	 */
	public RegionVillage(String name, String code, Double xmin, Double xmax, Double ymin, Double ymax) {
		this.name = name;
		this.code = code;
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}

	public RegionVillage(String name, String code, Integer level, String pcode) {
		this.name = name;
		this.code = code;
		this.level = level;
		this.pcode = pcode;
	}

	public RegionVillage(String name, String code, Integer level, String pcode, Double xmin, Double xmax, Double ymin, Double ymax) {
		this(name, code, xmin, xmax, ymin, ymax);
		this.level = level;
		this.pcode = pcode;
	}

	public RegionVillage(String name, String code, Integer level, String pcode, Double xmin, Double xmax, Double ymin, Double ymax,
			Double x, Double y) {
		this(name, code, level, pcode, xmin, xmax, ymin, ymax);
		this.x = x;
		this.y = y;
	}
}
