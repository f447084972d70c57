/*
 * Maps tb_region rows for administrative regions, with Lombok accessors and a no-argument
 * constructor for JPA. The three transient fields childrens, disable and allName exist only in
 * memory and are never stored.
 */
package com.garralin.base.domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

/**
 * 行政区划 (county level and above), without its boundary; RegionDetail maps the same table.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tb_region")
public class Region implements Serializable {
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

	@Column(name = "f_x")
	private Double x;

	@Column(name = "f_y")
	private Double y;

	@Column(name = "f_version")
	private String version;

	/**
	 * Has no column; JPA neither reads nor writes it, so it stays null unless code sets it.
	 */
	@Transient
	private List<Region> childrens;

	/**
	 * Disabled until a permission filter enables it.
	 */
	@Transient
	private Boolean disable = true;

	@Transient
	private String allName;

	/**
	 * Takes name before code, while the other constructor takes code first, so callers must watch
	 * the argument order.
	 */
	public Region(String name, String code, String pcode, Integer level) {
		this.name = name;
		this.code = code;
		this.pcode = pcode;
		this.level = level;
	}

	public Region(String code, String name, String pcode, Integer level, Double x, Double y, String version) {
		// Passes name and code back in this constructor's order to the first one, then sets the
		// coordinates and version.
		this(name, code, pcode, level);
		this.x = x;
		this.y = y;
		this.version = version;
	}
}
