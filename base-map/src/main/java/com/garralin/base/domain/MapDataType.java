package com.garralin.base.domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

/**
 * 图层目录 (data type) of a config type; its services are the MapService rows whose pid is its id.
 */
@Data
@Entity
@Table(name = "tb_map_datatype")
public class MapDataType implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name = "idGenerator", strategy = "com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator = "idGenerator")
	@Column(name = "f_id")
	private String id;

	@Column(name = "f_name")
	private String name;

	@Column(name = "f_type")
	private String type;

	@Column(name = "f_configtype")
	private Integer configtype;

	@Column(name = "f_sort")
	private Integer sort;

	@Column(name = "f_isdefault")
	private Integer isDefault;

	/**
	 * Read-only: MapService.pid owns the link, so saving a type never touches its services.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinColumn(name = "f_pid", insertable = false, updatable = false)
	@OrderBy("sort")
	private List<MapService> children;
}
