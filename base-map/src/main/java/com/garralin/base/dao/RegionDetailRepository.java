/*
 * Spatial and code lookups over RegionDetail boundaries. Each spatial query has a form fixed to
 * version '2018' and one taking the version. They return light RegionDetail objects built from
 * name, code, parent code, bounding box, pinyin, head and level, without the shape.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.RegionDetail;
import org.locationtech.jts.geom.Geometry;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface RegionDetailRepository extends CrudRepository<RegionDetail, String>,JpaSpecificationExecutor<RegionDetail> {
	
	
	/**
	 * Keeps regions of the level whose shape contains the whole geometry and whose type is 1; a
	 * point yields the region it lies in.
	 */
	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where u.version='2018' and contains(u.shape,?1)=true and (u.level=?2) and u.type=1")
	List<RegionDetail> queryRegionByGeomAndLevel2(Geometry geom,int level);
	
	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where contains(u.shape,?1)=true and (u.level=?2) and u.type=1 and u.version=?3")
	List<RegionDetail> queryRegionByGeomAndLevel2AndVersion(Geometry geom,int level,String version);
	
	/**
	 * Projects the geometry to EPSG:3857, buffers it by the given distance in that projection's
	 * units, and projects it back to EPSG:4490. It then keeps the regions that intersect the
	 * result; unlike the contains queries, no type filter applies.
	 */
	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where u.version='2018' and st_intersects(st_geomfromewkt(shape), transform(buffer(transform(?1, 3857), ?3), 4490))=true and (u.level=?2)")
	List<RegionDetail> queryRegionByIntersectsGeomAndLevel(Geometry geom,int level,double buffer);
	
	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where st_intersects(st_geomfromewkt(shape), transform(buffer(transform(?1, 3857), ?3), 4490))=true and (u.level=?2)  and u.version =?4")
	List<RegionDetail> queryRegionByIntersectsGeomAndLevelAndVersion(Geometry geom,int level,double buffer,String version);
	
	/**
	 * Plain intersection with the geometry as passed, with no buffer added here, returned a page
	 * at a time.
	 */
	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where u.version='2018' and intersects(u.shape,?1)=true and (u.level=?2)")
	Page<RegionDetail> queryRegionByGeoBufferIntesect(Geometry geoBuffer,int level,Pageable pageable);

	@Query("SELECT new RegionDetail(u.name,u.code,u.pcode,u.xmin,u.ymin,u.xmax,u.ymax,u.pinyin,u.head,u.level) FROM RegionDetail u where intersects(u.shape,?1)=true and (u.level=?2)  and u.version=?3")
	Page<RegionDetail> queryRegionByGeoBufferIntesectAndVersion(Geometry geoBuffer,int level,String version,Pageable pageable);
	
	/**
	 * Full entity including shape; throws if more than one row matches.
	 */
	@Query("select r from RegionDetail r where r.code=?1 and r.version=?2")
	RegionDetail findByCodeAndVersion(String code,String version);

	/**
	 * Loads only name, code and bounding box; null when no row matches.
	 */
	@Query("SELECT new RegionDetail(u.name,u.code,u.xmin,u.ymin,u.xmax,u.ymax) FROM RegionDetail u where u.code=?1 and u.version=?2")
	RegionDetail getDByCodeAndVersion(String code,String version);
	
	/**
	 * 按行政区代码和版本取简化后的边界(WKT), 数据来自tb_region
	 */
	@Query(value = "select st_astext(st_simplifypreservetopology(t.shape,0.01)) from tb_region t where t.f_xzqdm = ?1 and t.f_version=?2",nativeQuery=true)
	String getShapeByCodeAndVersion(String code,String version);
}
