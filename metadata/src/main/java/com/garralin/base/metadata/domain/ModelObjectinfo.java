/*
 * Maps tb_model_objectinfo, one row per business table or view known to the metadata, with its
 * names, spatial settings, order, version, state, parent id and an optional SQL view.
 */
package com.garralin.base.metadata.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

/**
 * metadata 对象 (a registered business table or view)
 */
@Data
@Entity
@Table(name="tb_model_objectinfo")
public class ModelObjectinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name="idGenerator", strategy="com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator="idGenerator")
	@Column(name="f_id")
	private String id;

	@Column(name="f_typename")
	private String typename;

	@Column(name="f_tablename")
	private String tableName;

	@Column(name="f_servicename")
	private String serviceName;

	@Column(name="f_tablealias")
	private String tableAlias;

	@Column(name="f_isspatial")
	private Integer isSpatial;

	@Column(name="f_spatialtype")
	private String spatialType;

	/**
	 * srid is an Integer column, so a table without a spatial reference can leave it null.
	 */
	@Column(name="f_srid")
	private Integer srid;

	@Column(name="f_remark")
	private String remark;

	/**
	 * As in ModelFields, order is mapped to f_order so the reserved word never appears as a column
	 * name.
	 */
	@Column(name="f_order")
	private Integer order;

	@Column(name="f_version")
	private String version;

	@Column(name="f_state")
	private String state;

	/**
	 * tableVersion is an Integer, separate from the string version column.
	 */
	@Column(name="f_tableversion")
	private Integer tableVersion;

	@Column(name="f_configinfo")
	private String configInfo;

	@Column(name="f_parentid")
	private String parentId;

	/**
	 * Optional SQL whose result stands in for the table; {where} and {order by} mark where the
	 * query's conditions and sort go.
	 */
	@Column(name="f_viewsql")
	private String viewSql;
}
