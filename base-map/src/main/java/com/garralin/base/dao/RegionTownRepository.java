/*
 * Reads RegionTown rows by parent code, code list, code alone or spatial containment, each in a
 * form fixed to version '2018' and one taking the version. Most queries build light RegionTown
 * objects without the shape. In these objects the third constructor argument is the constant 4,
 * not a column.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.RegionTown;
import org.locationtech.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface RegionTownRepository extends CrudRepository<RegionTown, String>, JpaSpecificationExecutor<RegionTown>{

	/**
	 * Children of a parent code, ordered by code.
	 */
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.version='2018' and u.pcode = ?1  order by u.code")
	List<RegionTown> queryRegionByPCode(String pcode);
	
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.pcode = ?1 and u.version=?2 order by u.code")
	List<RegionTown> queryRegionByPCodeAndVersion(String pcode,String version);
	
	/**
	 * Matches the list against code, not pcode, so it returns the listed towns.
	 */
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.version='2018' and u.code in (?1)   order by u.code")
	List<RegionTown> queryRegionByPCodeAndAreas(List<String> pcode);
	
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.code in (?1) and u.version=?2  order by u.code")
	List<RegionTown> queryRegionByPCodeAndAreasAndVersion(List<String> pcode,String version);
	
	
	/**
	 * The constructor here takes bounds as xmin, xmax, ymin, ymax, an order that differs from
	 * RegionDetail's.
	 */
	@Query("select new RegionTown(u.name,u.code,4,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax) from RegionTown u where u.version='2018' and u.code in (:xzqdms) order by u.code")
	List<RegionTown> findRegionsByXzqdms2(@Param("xzqdms")List<String> xzqdms);

    @Query("select new RegionTown(u.name,u.code,4,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax) from RegionTown u where u.code in (:xzqdms) and u.version=:version order by u.code")
	List<RegionTown> findRegionsByXzqdms2AndVersion(@Param("xzqdms")List<String> xzqdms, @Param("version")String version);
    
    
    /**
     * Same as the form above, plus the x and y columns.
     */
    @Query("select new RegionTown(u.name,u.code,4,u.pcode,u.xmin,u.xmax,u.ymin,u.ymax,u.x,u.y) from RegionTown u where u.code  in (:xzqdms) and u.version=:version order by u.code")
   	List<RegionTown> findRegionsByXzqdms2AndVersionNew(@Param("xzqdms")List<String> xzqdms, @Param("version")String version);
	
	/**
	 * Towns whose shape contains the whole geometry; a point on a boundary belongs to no town.
	 */
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.version='2018' and contains(u.shape,?1)=true")
	List<RegionTown> queryContains(Geometry geom);
	
	@Query("SELECT new RegionTown(u.name,u.code,4,u.pcode) FROM RegionTown u where u.version=?2 and contains(u.shape,?1)=true")
	List<RegionTown> queryContainsByVersion(Geometry geom,String version);
	
	/**
	 * Null when the code has no 2018 row.
	 */
	@Query("SELECT u.name from RegionTown u where u.version='2018' and u.code = ?1")
	String getNameByCode(String code);
	
	@Query("SELECT u.name from RegionTown u where u.code = ?1 and u.version=?2")
	String getNameByCodeAndVersion(String code,String version);
	
	/**
	 * Full entity with shape; returns null when absent and throws when several rows share the
	 * code.
	 */
	@Query("SELECT u from RegionTown u where u.version='2018' and u.code = ?1")
	RegionTown getByCode(String code);
	
	@Query("SELECT u from RegionTown u where u.code = ?1 and u.version=?2")
	RegionTown getByCodeAndVersion(String code,String version);
	
	/**
	 * Light form of the lookup above, without shape or bounds.
	 */
	@Query("select new RegionTown(u.name,u.code,4,u.pcode) from RegionTown u  where u.code = ?1 and u.version=?2 ")
	RegionTown getTByCodeAndVersion(String code,String version);
	

	/**
	 * 按乡镇代码和版本取简化后的边界(WKT), 数据来自tb_region_town
	 */
	@Query(value = "select st_astext(st_simplifypreservetopology(v.geom,0.01)) from tb_region_town v where v.xzqdm= ?1 and v.f_version=?2",nativeQuery=true)
	String getShapeByCodeAndVersion(String code,String version);
}
