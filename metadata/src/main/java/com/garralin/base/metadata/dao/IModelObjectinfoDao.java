/*
 * Spring Data repository for ModelObjectinfo rows keyed by String; it finds one row by id, service
 * name or table name, and lists every table name.
 */
package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelObjectinfo;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * metadata 对象数据层
 * 
 */
public interface IModelObjectinfoDao extends CrudRepository<ModelObjectinfo, String>, JpaSpecificationExecutor<ModelObjectinfo> {

	ModelObjectinfo findModelObjectinfoById(String id);

	/**
	 * Single-result lookup: null when nothing matches, and an error when several rows share the
	 * name.
	 */
	ModelObjectinfo findModelObjectinfoByServiceName(String serviceName);

	ModelObjectinfo findModelObjectinfoByTableName(String tableName);

	@Query("select o.tableName from ModelObjectinfo o")
	List<String> findAllTableNames();
}
