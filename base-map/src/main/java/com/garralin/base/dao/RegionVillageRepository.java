/*
 * Reads RegionVillage rows by parent code, code list, code alone or spatial containment, mostly in
 * pairs fixed to version '2018' or taking one. Results are light objects built by constructor.
 * They hold either name, code and bounds, or name, code, the constant 5 and parent code, with
 * bounds and x, y added in the list forms.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.RegionVillage;
import org.locationtech.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface RegionVillageRepository extends CrudRepository<RegionVillage, String>,JpaSpecificationExecutor<RegionVillage> {

	/**
	 * Villages whose shape contains the whole geometry; a point finds the village it lies in, or
	 * nothing on a boundary.
	 */
	@Query("SELECT new RegionVillage(u.name,u.code,u.xmin,u.xmax,u.ymin,u.ymax) FROM RegionVillage u where  u.version='2018' and contains(u.shape,?1) =true ")
	List<RegionVillage> queryContains(Geometry geom);
	
	@Query("SELECT new RegionVillage(u.name,u.code,u.xmin,u.xmax,u.ymin,u.ymax) FROM RegionVillage u where u.version=?2 and contains(u.shape,?1)=true")
	List<RegionVillage> queryContainsAndVersion(Geometry geom,String version);
	
	/**
	 * Children of the given parent code; the parameter named code is compared with pcode.
	 */
	@Query("SELECT new RegionVillage(u.name,u.code,5,u.pcode) FROM RegionVillage u where u.pcode=?1 and u.version=?2 order by u.code")
	List<RegionVillage> queryByPCodeAndVersion(String code,String version);
	
	@Query("SELECT new RegionVillage(u.name,u.code,5,u.pcode) FROM RegionVillage u where  u.version='2018' and u.pcode=?1 order by u.code")
	List<RegionVillage> queryByPCode(String code);
	
	/**
	 * The list is matched against code, not pcode, so the listed villages come back.
	 */
	@Query("SELECT new RegionVillage(u.name,u.code,5,u.pcode) FROM RegionVillage u where  u.version='2018' and u.code in (?1) order by u.code")
	List<RegionVillage> queryByPCodes(List<String> code);
	
	@Query("SELECT new RegionVillage(u.name,u.code,5,u.pcode) FROM RegionVillage u where u.code in (?1) and u.version=?2 order by u.code")
	List<RegionVillage> queryByPCodesAndVersion(List<String> code,String version);
	
	/**
	 * Bounds are passed as xmin, xmax, ymin, ymax; the constructor must accept that order.
	 */
	@Query("select new RegionVillage(u.name,u.code,5,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax) from RegionVillage u where  u.version='2018' and u.code in (:xzqdms) order by u.code")
	List<RegionVillage> findRegionsByXzqdms2(@Param("xzqdms")List<String> xzqdms);

	@Query("select new RegionVillage(u.name,u.code,5,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax) from RegionVillage u where u.code in (:xzqdms) and u.version=:version order by u.code")
	List<RegionVillage> findRegionsByXzqdms2AndVersion(@Param("xzqdms")List<String> xzqdms, @Param("version")String version);
	
	/**
	 * Like the form above, with x and y appended.
	 */
	@Query("select new RegionVillage(u.name,u.code,5,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax,u.x,u.y) from RegionVillage u where u.code in (:xzqdms) and u.version=:version order by u.code")
	List<RegionVillage> findRegionsByXzqdms2AndVersionNew(@Param("xzqdms")List<String> xzqdms, @Param("version")String version);
	
	@Query("SELECT u.name from RegionVillage u where  u.version='2018' and  u.code = ?1")
	String getNameByCode(String code);
	
	@Query("SELECT u.name from RegionVillage u where u.code = ?1 and u.version=?2")
	String getNameByCodeAndVersion(String code,String version);
	
	/**
	 * Full entity with shape; null when absent, and an exception when several rows share the code.
	 */
	@Query("SELECT u from RegionVillage u where  u.version='2018' and  u.code = ?1")
	RegionVillage getByCode(String code);
	
	@Query("SELECT u from RegionVillage u where u.code = ?1 and u.version=?2")
	RegionVillage getByCodeAndVersion(String code,String version);
	
	/**
	 * Name, code and bounds only, in the same order as the contains queries.
	 */
	@Query("select new RegionVillage(u.name,u.code,u.xmin,u.xmax,u.ymin,u.ymax) from RegionVillage u  where u.code = ?1 and u.version=?2 ")
	RegionVillage getVByCodeAndVersion(String code,String version);
	
	
	/**
	 * 按村代码和版本取简化后的边界(WKT), 数据来自tb_region_village
	 */
	@Query(value = "select st_astext(st_simplifypreservetopology(v.geom,0.01)) from tb_region_village v where v.xzqdm=?1 and v.f_version=?2",nativeQuery=true)
	String getShapeByCodeAndVersion(String code,String version);
}
