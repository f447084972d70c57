package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelGroup;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * metadata 对象字段分组数据层
 * 
 */
public interface IModelGroupDao extends CrudRepository<ModelGroup, Long>, JpaSpecificationExecutor<ModelGroup> {

	ModelGroup findModelGroupById(Long id);

	/**
	 * Returns the fields of one group code for one table, sorted ascending by fieldOrder, and an
	 * empty list when none exist.
	 */
	List<ModelGroup> findByTableNameAndGroupCodeOrderByFieldOrder(String tableName, String groupCode);
}
