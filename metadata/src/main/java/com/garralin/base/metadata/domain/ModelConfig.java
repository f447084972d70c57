/*
 * Maps tb_model_config, of which only the id column is mapped.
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
 * metadata 配置
 */
@Data
@Entity
@Table(name="tb_model_config")
public class ModelConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the other metadata entities, this id is a Long from SnowFlakeIdGenerator, not a
	 * string from SnowFlakeIdStrGenerator.
	 */
	@Id
	@GenericGenerator(name="longIdGenerator", strategy="com.garralin.base.support.SnowFlakeIdGenerator")
	@GeneratedValue(generator="longIdGenerator")
	@Column(name="f_id")
	private Long id;
}
