/*
 * Reads MapDataType rows by configtype group in sort order, finds a group's largest sort, and
 * updates sort or isDefault of single rows by id.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.MapDataType;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MapDataTypeRepository extends CrudRepository<MapDataType, String>,JpaSpecificationExecutor<MapDataType> {
	
	@Modifying
    @Query("update MapDataType u set u.isDefault=?1 where u.id=?2 ")
    int updateMapDataTypeStatusById(int isDefault, String mapDataTypeId);
	
	/**
	 * Returns null when no row matches and throws if several rows share the name within the
	 * configtype.
	 */
	@Query("select u from MapDataType u where u.name=?1 and u.configtype=?2")
	MapDataType findMapDataTypeByName(String name, int configtype);
	
	@Query("select u from MapDataType u where u.configtype=?1 and u.name!=?2 order by u.sort ASC ")
	List<MapDataType> findMapDataTypeByConfigtype(int configtype, String name);
	
	@Query("select u from MapDataType u where u.configtype=?1 order by u.sort ASC ")
	List<MapDataType> findAllMapDataTypeByConfigtype(int configtype);

	/**
	 * Max over an empty group is null, which the int return cannot hold, so the group must have at
	 * least one row.
	 */
	@Query("select max(u.sort) from MapDataType u where u.configtype=?1 ")
	int findMaxSortByConfigtype(int configtype);
	
	@Modifying
    @Query("update MapDataType u set u.sort=?1 where u.id=?2 ")
    int updateMapDataTypeSortById(int sort, String mapDataTypeId);
}
