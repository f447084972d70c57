/*
 * Maps a row of tb_region_version: one version of the region data with its remark, status, default
 * flag, creation date, database URL and iteration count; the id is a snowflake string set on
 * persist.
 */
package com.garralin.base.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

/**
 * 行政区划版本; the row whose isDefault is "1" is the default version.
 */
@Data
@Entity
@Table(name = "tb_region_version")
public class RegionVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name = "idGenerator", strategy = "com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "idGenerator")
	@Column(name = "f_id")
	private String id;

	@Column(name = "f_version")
	private String version;

	@Column(name = "f_remark")
	private String remark;

	@Column(name = "f_status")
	private String status;

	/**
	 * This is a string column, so code must compare text, e.g. "1".equals(isDefault), rather than
	 * test a boolean.
	 */
	@Column(name = "f_isdefault")
	private String isDefault;

	@Column(name = "f_createdate")
	private Date createDate;

	@Column(name = "f_dburl")
	private String dburl;

	@Column(name = "f_iteration")
	private Integer iteration;
}
