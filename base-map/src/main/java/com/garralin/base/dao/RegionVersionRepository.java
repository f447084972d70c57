/*
 * Reads region versions: all rows, one by version string, several by a version list, or the
 * default one. The default query is native SQL that takes the earliest-created row flagged '1', so
 * several flagged rows still give one result. Its column list must match the entity's mapping.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.RegionVersion;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface RegionVersionRepository extends CrudRepository<RegionVersion, String>, JpaSpecificationExecutor<RegionVersion>{
	
	@Query("select r from RegionVersion r")
	List<RegionVersion> getAllRegionVersion();
	
	/**
	 * 取出默认版本
	 */
	@Query(value = "select t.f_id,t.f_version,t.f_remark,t.f_status,t.f_isdefault,t.f_createdate,t.f_dburl,t.f_iteration from tb_region_version t where t.f_isdefault='1' order by t.f_createdate  limit 1",nativeQuery=true)
	RegionVersion getRegionVersionByDefault();
	
	/**
	 * 通过version获取RegionVersion对象
	 * @param version
	 */
	@Query("select r from RegionVersion r where r.version =?1")
	RegionVersion getRegionVersionByVersion(String version);
	
	@Query("select r from RegionVersion r where r.version in (?1)")
	List<RegionVersion> getRegionVersionByVersions(List<String> versions);
}
