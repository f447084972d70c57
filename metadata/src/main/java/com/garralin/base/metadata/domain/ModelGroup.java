/*
 * JPA entity for tb_model_group: each row places one table field under a group code, with a
 * display order and a visibility flag. The f_fieldid column is mapped twice, and only the
 * ModelFields association writes it. Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.garralin.base.metadata.domain;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

/**
 * metadata 对象字段分组
 *
 */
@Data
@Entity
@Table(name="tb_model_group")
public class ModelGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name="idGenerator", strategy="com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator="idGenerator")
	@Column(name="f_id")
	private String id;

    @Basic
	@Column(name="f_groupcode")
	private String groupCode;

    /**
     * Read-only copy of f_fieldid: setting it is never persisted, so change the field through
     * modelFields.
     */
    @Basic
	@Column(name="f_fieldid",insertable = false,updatable = false)
	private String fieldId;

    @Basic
	@Column(name="f_fieldorder")
	private Integer fieldOrder;

    @Basic
	@Column(name="f_tablename")
	private String tableName;

    @Basic
	@Column(name="f_visible")
	private Integer visible;

	@OneToOne
	@JoinColumn(name = "f_fieldid")
	private ModelFields modelFields;

	/**
	 * The fieldId argument stays in memory only; the stored column comes from modelFields, so pass
	 * matching values.
	 */
	public ModelGroup( String id, String groupCode, String fieldId, Integer fieldOrder, String tableName, Integer visible,ModelFields modelFields) {
		this.id = id;
		this.groupCode = groupCode;
		this.fieldId = fieldId;
		this.fieldOrder = fieldOrder;
		this.tableName = tableName;
		this.visible = visible;
		this.modelFields = modelFields;
	}

	public ModelGroup() {

    }




}
