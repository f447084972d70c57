/*
 * Reads Region rows by level, code, parent code or name. Most queries come in pairs, one fixed to
 * version '2018' and one taking the version, and most are ordered by code. Some return full
 * entities, others lighter Region objects built from selected columns.
 */
package com.garralin.base.dao;

import com.garralin.base.domain.Region;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface RegionRepository extends CrudRepository<Region, String>,JpaSpecificationExecutor<Region> {

	@Query("SELECT u FROM Region u where u.version='2018' and u.level = ?1  order by u.code")
	List<Region> queryRegionByLevel(int level);
	
	@Query("SELECT u FROM Region u where u.level = ?1  and u.version=?2 order by u.code")
	List<Region> queryRegionByLevelAndVersion(int level,String version);
	
	/**
	 * Matches the given values against code, not pcode, returning those regions themselves.
	 */
	@Query("SELECT u FROM Region u where u.version='2018' and u.code in (?1)  order by u.code")
	List<Region> queryRegionByPCodes(List<String> pcode);
	
	@Query("SELECT u FROM Region u where u.code in (?1) and u.version=?2 order by u.code")
	List<Region> queryRegionByPCodesAndVersion(List<String> pcode,String version);
	
	/**
	 * Direct children: regions whose pcode equals the given code.
	 */
	@Query("SELECT u FROM Region u where u.version='2018' and u.pcode = ?1 order by u.code")
	List<Region> queryRegionByPCode(String pcode);
	
	@Query("SELECT u FROM Region u where u.pcode = ?1 and u.version=?2 order by u.code")
	List<Region> queryRegionByPCodeAndVersion(String pcode,String version);
	
	@Query("SELECT u FROM Region u where u.version='2018' and u.level in (1,2)  order by u.code")
	List<Region> queryRegionLevel1andLevel2();
	
	@Query("SELECT u FROM Region u where u.level in (1,2) and u.version=?1 order by u.code")
	List<Region> queryRegionLevel1andLevel2AndVersion(String version);
	
	/**
	 * Uses like, so the caller supplies wildcards, e.g. '%Hai%' matches any name containing Hai.
	 */
	@Query("SELECT u.code from Region u where u.version='2018' and u.name like ?1 order by u.code asc")
	List<String> getCodeByName2(String name);
	
	@Query("SELECT u.code from Region u where u.name like ?1 and u.version=?2 order by u.code asc")
	List<String> getCodeByName2AndVersion(String name,String version);
	
	/**
	 * Native SQL on tb_region with an exact name match. With no order by, which of several
	 * same-named rows comes back is not fixed; null means none.
	 */
	@Query(value = "SELECT u.f_xzqdm from tb_region u where u.f_version='2018' and u.f_xzqmc = ?1 limit 1 offset 0",nativeQuery=true)
	String getCodeByName(String name);
	
	@Query(value = "SELECT u.f_xzqdm from tb_region u where u.f_xzqmc = ?1 and u.f_version =?2 limit 1 offset 0", nativeQuery=true)
	String getCodeByNameAndVersion(String xzqmc,String version);
	
	@Query("SELECT u.name from Region u where u.version='2018' and u.code=?1")
	String getNameByCode(String code);
	
	@Query("SELECT u.name from Region u where u.code=?1 and u.version=?2")
	String getNameByCodeAndVersion(String code,String version);
	
	/**
	 * Boxed Integer, so a missing code gives null.
	 */
	@Query("SELECT u.level from Region u where u.code=?1 and u.version=?2")
	Integer getLevelByCodeAndVersion(String code,String version);
	
	@Query("SELECT new Region(u.name,u.code,u.pcode,u.level) FROM Region u where u.version='2018' and u.level = 1 order by u.code")
	List<Region> queryallLevel1Region();

	@Query("SELECT new Region(u.name,u.code,u.pcode,u.level) FROM Region u where u.level = 1 and u.version=?1 order by u.code")
	List<Region> queryallLevel1RegionAndVersion(String version);
	
	/**
	 * Light objects with code, name, parent, level, x, y and version; note that this constructor
	 * takes code before name.
	 */
	@Query("SELECT new Region(u.code,u.name,u.pcode,u.level,u.x,u.y,u.version) FROM Region u where  u.version=?1 order by u.code")
	List<Region> queryAllRegionAndVersion(String version);
	
	@Query("select u from Region u where u.version=?1 order by u.code")
	List<Region> queryAllRegion(String version);
	
	/**
	 * Code is matched with like, so pass a prefix pattern: '11%' with level 3 counts the level-3
	 * rows whose code starts with 11.
	 */
	@Query("select count(1) from Region u where u.version='2018' and u.code like ?1 and u.level = ?2")
	long xjCountByProvince(String provinceCode,int level);
	
	@Query("select count(1) from Region u where u.version='2018' and u.level = ?1")
	long xjCountByCountry(int level);
	/**
	 * 
	 * @param xzqdms:'00001','00002','00003',...
	 */
	@Query("select u from Region u where u.version='2018' and u.code in (?#{[0].replace(\"'\", \"\").split(',')}) order by u.code")
	List<Region> findRegionsByXzqdms(String xzqdms);

	/**
	 * List form of the string variant above, which strips single quotes and splits on commas, so
	 * "'001','002'" becomes codes 001 and 002.
	 */
	@Query("select u from Region u where u.version='2018' and u.code in (:xzqdms) order by u.code")
	List<Region> findRegionsByXzqdms2(@Param("xzqdms")List<String> xzqdms);

    @Query("select u from Region u where u.code in (:xzqdms) and u.version=:version order by u.code")
	List<Region> findRegionsByXzqdms2AndVersion(@Param("xzqdms")List<String> xzqdms, @Param("version")String version);
	
	
	@Query("select u from Region u where u.code=?1 and u.version=?2")
	Region findByCodeAndVersion(String xzqdm,String version);
	
	/**
	 * Names come back unordered, one per matching row, so the list may be shorter than the codes
	 * or not line up with them.
	 */
	@Query("SELECT u.name from Region u where u.code in(?1) and u.version=?2")
	List<String> getNamesByCodeAndVersion(List<String> xzqdms,String version);
	
	/**
	 * No version filter, so the same name appears once per version holding it.
	 */
	@Query("SELECT u FROM Region u where u.name like ?1 order by u.code asc")
	List<Region> queryByName(String name);
	
	/**
	 * No version filter; throws if the code exists in more than one version.
	 */
	@Query("SELECT u FROM Region u where u.code = ?1")
	Region queryRegionByCode(String code);
}
