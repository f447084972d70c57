/*
 * Keeps MapService rows as children of a pid, ordered by sort: lists a parent's children, finds
 * their largest sort, reorders one row, or deletes them all.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.MapService;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MapServiceRepository extends CrudRepository<MapService, String>,JpaSpecificationExecutor<MapService> {
	
	@Modifying
    @Query("update MapService u set u.sort=?1 where u.id=?2 ")
    int updateMapServiceSortById(int sort, String mapServiceId);
	
	@Query("select u from MapService u where u.pid=?1 order by u.sort ASC ")
	List<MapService> findMapServicesByPid(String pid);
	

	/**
	 * Needs at least one child of the pid, since max over none is null and cannot become an int.
	 */
	@Query("select max(u.sort) from MapService u where u.pid=?1 ")
	int findMaxSortByPid(String pid);
	
	@Modifying
	@Query("delete from MapService u where u.pid=?1")
	void deleteMapServicesByPid(String pid);
}
