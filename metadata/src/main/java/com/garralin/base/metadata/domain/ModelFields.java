/*
 * Maps tb_model_fields, one row per column of a table described in the metadata, holding its name,
 * alias, type, size, constraints, default and its display and editing flags. Rows are tied to
 * their table by f_tablename as well as by f_tableid.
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
 * metadata 对象字段 (a column of a registered table); fieldType holds a FieldTypeEnum type.
 */
@Data
@Entity
@Table(name="tb_model_fields")
public class ModelFields implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name="idGenerator", strategy="com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator="idGenerator")
	@Column(name="f_id")
	private String id;

	@Column(name="f_tablename")
	private String tableName;

	@Column(name="f_fieldname")
	private String fieldName;

	@Column(name="f_alias")
	private String alias;

	/**
	 * The flags are Integer rather than boolean, so a null column stays null instead of turning
	 * into false.
	 */
	@Column(name="f_isprimary")
	private Integer isPrimary;

	@Column(name="f_fieldtype")
	private String fieldType;

	@Column(name="f_length")
	private Integer length;

	@Column(name="f_precision")
	private Integer precision;

	@Column(name="f_nullable")
	private Integer nullable;

	@Column(name="f_defaultvalue")
	private String defaultValue;

	@Column(name="f_codetableid")
	private String codeTableId;

	@Column(name="f_remark")
	private String remark;

	/**
	 * order and unique are SQL reserved words, so the explicit f_order and f_unique column names
	 * keep them out of the generated SQL.
	 */
	@Column(name="f_order")
	private Integer order;

	@Column(name="f_tableid")
	private String tableId;

	@Column(name="f_isbase")
	private Integer isBase;

	@Column(name="f_islistshow")
	private Integer isListShow;

	@Column(name="f_iswebedit")
	private Integer isWebEdit;

	@Column(name="f_metainfo")
	private String metaInfo;

	@Column(name="f_displaytype")
	private Integer displayType;

	@Column(name="f_unique")
	private Integer unique;

	@Column(name="f_ismust")
	private Integer isMust;

	@Column(name="f_diclevel")
	private Integer dicLevel;

	@Column(name="f_ischopredic")
	private Integer isChoprEdic;

	@Column(name="f_excel_header")
	private String excelHeader;
}
