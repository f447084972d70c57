/*
 * JPA entity for tb_model_map_field: each row maps an original field name to a mapped name, with a
 * field type, under one model id. Lombok @Data supplies accessors, equals, hashCode and toString.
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
 * metadata 对象字段映射
 * 
 * @Title ModelMapField.java
 */
@Data
@Entity
@Table(name="tb_model_map_field")
public class ModelMapField implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@GenericGenerator(name="idGenerator", strategy="com.garralin.base.support.SnowFlakeIdStrGenerator")
	@GeneratedValue(generator="idGenerator")
	@Column(name="f_id")
	private String id;

    /**
     * Lombok derives getOrgininalField and setOrgininalField from this name, and JPQL must use it
     * as spelled.
     */
    @Column(name="f_originalfield")
	private String orgininalField;
	
	@Column(name="f_mapfield")
	private String mapField;

	/**
	 * Plain string column, not a JPA relation; IModelMapFieldDao selects rows on it.
	 */
	@Column(name="f_modelid")
	private String modelid;

	@Column(name="f_fieldtype")
	private String fieldType;

	public ModelMapField( String id, String orgininalField, String mapField, String modelid,String fieldType) {
		this.id = id;
		this.orgininalField = orgininalField;
		this.mapField = mapField;
		this.modelid = modelid;
		this.fieldType = fieldType;
	}

	public ModelMapField() {

	}


}
