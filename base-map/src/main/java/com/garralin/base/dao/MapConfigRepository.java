/*
 * Repository for MapConfig rows keyed by String id, with specification queries and one bulk
 * update.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.MapConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface MapConfigRepository extends CrudRepository<MapConfig, String>,JpaSpecificationExecutor<MapConfig> {
	
	
	/**
	 * Rewrites config on every row of the configtype and returns the changed row count, zero if
	 * none match.
	 */
	@Modifying
    @Query("update MapConfig u set u.config=?1 where u.configtype=?2 ")
    int updateMapConfigbyConfigtype(String configStr, int configType);
	
}
