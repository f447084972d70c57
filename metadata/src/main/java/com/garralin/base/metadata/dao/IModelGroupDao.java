package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelGroup;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * metadata 对象字段分组数据层
 * 
 */
public interface IModelGroupDao extends CrudRepository<ModelGroup, String>, JpaSpecificationExecutor<ModelGroup> {

	ModelGroup findModelGroupById(String id);

	List<ModelGroup> findByTableNameOrderByFieldOrder(String tableName);

	/**
	 * Returns the fields of one group code for one table, sorted ascending by fieldOrder, and an
	 * empty list when none exist.
	 */
	List<ModelGroup> findByTableNameAndGroupCodeOrderByFieldOrder(String tableName, String groupCode);

	/**
	 * Bulk delete: rows go without being loaded, so groups saved again under the same ids in the
	 * same transaction are inserted anew.
	 */
	@Modifying
	@Query("delete from ModelGroup g where g.tableName = ?1 and g.groupCode = ?2")
	void deleteByTableNameAndGroupCode(String tableName, String groupCode);
}
