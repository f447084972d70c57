/*
 * Maps one tb_map_config row, a stored map configuration for a config type. Lombok generates its
 * accessors, equals and hashCode.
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
 * 地图配置 of one config type.
 */
@Data
@Entity
@Table(name = "tb_map_config")
public class MapConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * SnowFlakeIdStrGenerator assigns the id on insert as decimal text, which is why the field is
	 * a String.
	 */
	@Id
	@GenericGenerator(name = "idGenerator", strategy = "com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "idGenerator")
	@Column(name = "f_id")
	private String id;

	@Column(name = "f_config")
	private String config;

	@Column(name = "f_configtype")
	private Integer configtype;

	@Column(name = "f_sth")
	private String sth;

	@Column(name = "f_isdefault")
	private Integer isDefault;
}
