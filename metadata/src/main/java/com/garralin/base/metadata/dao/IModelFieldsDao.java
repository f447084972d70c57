/*
 * Spring Data repository for ModelFields keyed by String; it reads a table's fields by table id,
 * table name or id list, sorted by the order property, and can pick out the primary or geometry
 * field.
 */
package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelFields;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * metadata 对象字段数据层
 * 
 */
public interface IModelFieldsDao extends CrudRepository<ModelFields, String>, JpaSpecificationExecutor<ModelFields> {

	ModelFields findModelFieldsById(String id);

    /**
     * The trailing OrderByOrder in the name sorts ascending by the order property.
     */
    List<ModelFields> findByTableIdOrderByOrder(String tableId);

    List<ModelFields> findByTableNameOrderByOrder(String tableName);

	/**
	 * Single-result query: no match gives null, and several primary fields for one table make it
	 * throw.
	 */
	@Query("select p from ModelFields p where p.tableName = ?1 and p.isPrimary=1")
	ModelFields findByTableNamePrimary(String tableName);
	
	@Query("select p from ModelFields p where p.tableName = ?1 and p.fieldType='geometry'")
	ModelFields findByTableNameGeometry(String tableName);

    @Query("select p.fieldName from ModelFields p where p.tableName = ?1 order by p.order")
    List<String> findFieldByTableName(String tableName);

    List<ModelFields> findByIdInOrderByOrder(List<String> ids);
}
