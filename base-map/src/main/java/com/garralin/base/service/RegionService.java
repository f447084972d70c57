/*
 * Looks up administrative regions at three levels, each keyed by a data version string: county
 * level and above through regionDao (6-character codes), towns through regionTownRepository
 * (9-character codes) and villages through regionvillageDao (12-character codes). Most methods
 * take an explicit version or ask RegionVersionRepository for the default one on every call,
 * falling back to "2018" when no default row exists. The area-filtered methods cut codes into
 * prefixes (2 characters for a province, 4 for a city, 6 for a county, 9 for a town) to match a
 * caller's permitted areas against query results, and flag the permitted ones with
 * setDisable(false). The name builders walk the same prefixes upward. The spatial lookups parse
 * WKT or stamp an SRID, ask a repository for containing or intersecting regions, and return the
 * first hit.
 */
package com.garralin.base.service;

import com.garralin.base.dao.RegionDetailRepository;
import com.garralin.base.dao.RegionRepository;
import com.garralin.base.dao.RegionTownRepository;
import com.garralin.base.dao.RegionVersionRepository;
import com.garralin.base.dao.RegionVillageRepository;
import com.garralin.base.domain.Region;
import com.garralin.base.domain.RegionDetail;
import com.garralin.base.domain.RegionTown;
import com.garralin.base.domain.RegionVersion;
import com.garralin.base.domain.RegionVillage;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction. rollbackFor=Exception.class widens rollback to
 * checked exceptions as well, such as the ParseException that several geometry methods declare.
 */
@Service
@Transactional(rollbackFor=Exception.class)
public class RegionService {
	
	@Autowired
    RegionRepository regionDao;
	@Autowired
    RegionDetailRepository regionDetailDao;
	@Autowired
	RegionTownRepository regionTownRepository;
	/**
	 * This repository is asked for the default version on nearly every call, and this class does
	 * not keep the result, so each call makes its own lookup.
	 */
	@Autowired
	RegionVersionRepository regionVersionRepository;
	@Autowired
	RegionVillageRepository regionvillageDao;

	/**
	 * Used only by the two extent queries, which read tb_region directly with no version
	 * condition.
	 */
	@Autowired
    JdbcTemplate jdbcTemplate;
	
    /**
     * Returns regions of the given level in the default version. With no default row the literal
     * "2018" is used, the same fallback that every default-version method below applies.
     */
    public List<Region> queryRegionByLevel(int level) {
    	
    	 RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		 return regionDao.queryRegionByLevelAndVersion(level,defaultVersion!=null?defaultVersion.getVersion():"2018");
    }
	
	//查询下一级行政区划
	public List<Region> queryRegionByPCode(String pCode) {
		
		// Children of pCode in the default version. A pCode of "-1" yields the top level, which
		// the area-filtered methods rely on for the national case.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionDao.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	public List<Region> queryRegionByPCodeAndVersion(String pCode,String version) {
		
		return regionDao.queryRegionByPCodeAndVersion(pCode,version);
	}
	
	/**
	 * The version is handed to the repository as given, with no default substituted when it is
	 * null.
	 */
	public List<Region> queryAllRegionAndVersion(String version) {
		
		return regionDao.queryAllRegionAndVersion(version);
	}
	
	/**
	 * Narrows the children of pCode to the caller's areas by turning each area into the child code
	 * one level below pCode, then querying those codes. The kind of pCode is read from its suffix.
	 * The "0000" test must come before the "00" test, because a province code also ends in "00".
	 * When no area produces a code, the plain children of pCode are returned. A county-level pCode
	 * skips every loop and always ends up there.
	 */
	public List<Region> queryRegionByPCodeAndAreas(String pCode,List<String> areas,String version) {
		List<Region> list=new ArrayList<Region>();
		List<String> cods=new ArrayList<String>();
		if(pCode.equalsIgnoreCase("-1")){
			//查全国
			for (String s:areas) {
				// A national area ("1" or "-1") ends the method at once with all top-level
				// children, dropping any province codes already collected. Otherwise the area's
				// province is kept, e.g. "330106" → "330000"; two areas in one province add that
				// code twice.
				if(!s.equalsIgnoreCase("1") && !s.equalsIgnoreCase("-1")) {
					cods.add(s.substring(0,2)+"0000");//下级省
				}else {
					if(version!=null){
						return regionDao.queryRegionByPCodeAndVersion("-1",version);
					}else{
						RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
						return regionDao.queryRegionByPCodeAndVersion("-1",defaultVersion!=null?defaultVersion.getVersion():"2018");//全国 级别权限查省
					}
				}
			}
		}else if(pCode.endsWith("0000")){
			//pcode为省，查市
			for (String s:areas) {
				// Only areas of at least six characters count. Under pCode "330000", area "330106"
				// adds its city "330100". Area "330000" itself adds nothing because it is the
				// province, so the whole province shows through the empty-cods fallback.
				if(s.length()>=6) {
					if(pCode.substring(0, 2).equalsIgnoreCase(s.substring(0,2)) && !s.substring(0,6).endsWith("0000")) {
						cods.add(s.substring(0,4)+"00");
					}
				}
			}
		}else if(pCode.endsWith("00")){
			//pcode为市
			for (String s:areas) {
				if(s.length()>=6) {
					// Keeps areas inside this city that are below the city itself. Under pCode
					// "330100", area "330106001" adds "330106", while area "330100" adds nothing.
					if(pCode.substring(0, 4).equalsIgnoreCase(s.substring(0,4)) && !s.substring(0,6).endsWith("00")) {//去区
						cods.add(s.substring(0,6));
					}
				}
			}
		}
		// Fetched even when version is given; it is only used as the fallback below.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		if(cods.size()>0){
			if(version!=null){
				list= regionDao.queryRegionByPCodesAndVersion(cods,version);
			}else{
				list= regionDao.queryRegionByPCodesAndVersion(cods,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}else{
			if(version!=null){
				list= regionDao.queryRegionByPCodeAndVersion(pCode,version);
			}else
			{
				list= regionDao.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}
		return list;
	}
	
	
	/**
	 * Returns the children of pCode that lie on or under the caller's areas. Permitted children
	 * are marked with setDisable(false). Ancestors needed to reach deeper areas are kept with
	 * their disable flag as loaded. Unlike queryRegionByPCodeAndAreas, it always queries the plain
	 * children and filters in memory, comparing every area with every child.
	 */
	public List<Region> queryRegionByPCodeAndUserAreas(String pCode,List<String> areas, String version) {
		List<Region> list=new ArrayList<Region>();
		List<Region> listNew=new ArrayList<Region>();
		if(pCode.equalsIgnoreCase("-1")){
			if(version!=null){
				list= regionDao.queryRegionByPCodeAndVersion("-1",version);
			}else
			{	
				//查全国
				RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
				list= regionDao.queryRegionByPCodeAndVersion("-1",defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}else{
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			if(version!=null){
				list= regionDao.queryRegionByPCodeAndVersion(pCode,version);
			}else{
				list= regionDao.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}
		
		// The flag is set on the shared objects of list, so a child enabled by one area stays
		// enabled in every entry added for it, including entries added earlier only as ancestors.
		for(String s:areas) {
			for(Region r:list) {
				if(s.equals("1") || s.equals("-1")) {
					//全国
					r.setDisable(false);//可用
					listNew.add(r);
				}else {
					//非全国
					//如果行政区划为省，对子节点进行过滤
					if(s.endsWith("0000")) {
						// Province area: every child sharing its two-digit prefix is enabled. This
						// covers the province itself under "-1" and all its descendants further
						// down.
						if(s.substring(0, 2).equals(r.getCode().substring(0, 2))) {
							r.setDisable(false);
							listNew.add(r);
						}
					}else if(s.length()<=6 && s.endsWith("00")) {//如果行政区划为市
						if(r.getCode().endsWith("0000")) {//下级如果是省
							if(s.substring(0, 2).equals(r.getCode().substring(0, 2))) {
								listNew.add(r);
							}
						}else if(s.substring(0, 4).equals(r.getCode().substring(0, 4))){
							r.setDisable(false);
							listNew.add(r);
						}
					}else {
						if(r.getCode().endsWith("0000")) {//如果r是省
							if(s.substring(0, 2).equals(r.getCode().substring(0, 2))) {
								listNew.add(r);
							}
						}else if(r.getCode().endsWith("00")){//如果r是市
							if(s.substring(0, 4).equals(r.getCode().substring(0, 4))) {
								listNew.add(r);
							}
						}else if(s.equals(r.getCode())){ //具体区域 如果匹配
							r.setDisable(false);
							listNew.add(r);
						}else if(s.startsWith(r.getCode())){//乡镇、村的上级区县
							listNew.add(r);
						}
					}
				}
			}
		}
		// Collapses the entries added by several areas to one per code. The map records each
		// code's disable flag as read at its first sighting. A repeat is skipped unless it now
		// reads enabled while that first sighting read disabled.
		List<Region> distinctList =new ArrayList<Region>();
		Map<String,Boolean> map=new HashMap<String,Boolean>();//用来存放已经遍历过的区域编码
		Iterator<Region> iterator = listNew.iterator();
        while (iterator.hasNext()) {
	        Region region = iterator.next();
	        if (map.containsKey(region.getCode())) {
	        	if(!region.getDisable()) {
	        		if(map.get(region.getCode())){
	        			distinctList.add(region);
	        			map.put(region.getCode(),region.getDisable());
	        			region.setDisable(true);
	    	        	distinctList.remove(region);
	        		}
	        	}
	        } else {
	        	distinctList.add(region);
	        	map.put(region.getCode(),region.getDisable());
	        }
	    }
		return distinctList;
	}
	/**
	 * Towns under pCode, filtered by area. National, province (2-digit prefix), city (4-digit
	 * prefix), county (6-digit prefix) and exact 9-character town areas each enable the towns they
	 * cover. No town is kept merely as a path, so every returned town has been enabled.
	 */
	public List<RegionTown> queryRegionTownByPCodeAndUserAreas(String pCode,List<String> areas, String version) {
		List<RegionTown> list=new ArrayList<RegionTown>();
		List<RegionTown> listNew=new ArrayList<RegionTown>();
		if(version!=null){
			list= regionTownRepository.queryRegionByPCodeAndVersion(pCode,version);
		}else
		{	
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			list= regionTownRepository.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
		}
		for(String s:areas) {
			for(RegionTown r:list) {
				if(s.equals("1") || s.equals("-1")) {
					//全国
					r.setDisable(false);//可用
					listNew.add(r);
				}else {
					//非全国
					//如果行政区划为省，对子节点进行过滤
					if(s.endsWith("0000")) {
						if(s.substring(0, 2).equals(r.getCode().substring(0, 2))) {
							r.setDisable(false);
							listNew.add(r);
						}
					}else if(s.length()<=6 && s.endsWith("00")) {//如果行政区划为市
						if(s.substring(0, 4).equals(r.getCode().substring(0, 4))){
							r.setDisable(false);
							listNew.add(r);
						}
					}else {
						// County area: "330106" enables town "330106001" by comparing the town
						// code's first six characters. An area that reaches this branch with a
						// length other than six or fewer, or nine, adds nothing.
						if(s.length()<=6) {//如果为县级
							if(s.equals(r.getCode().substring(0,6))){
								r.setDisable(false);
								listNew.add(r);
							}
						}else if(s.length()==9){//分区域
							if(s.equals(r.getCode())){
								r.setDisable(false);
								listNew.add(r);
							}
						}
						
					}
				}
			}
		}
		
		// Duplicates from overlapping areas are removed through a HashSet. This relies on
		// RegionTown's equals and hashCode and returns the towns in no defined order, unlike the
		// code-keyed map used for regions.
		Set<RegionTown> setTown = new HashSet<RegionTown>();
		List<RegionTown> regions =new ArrayList<RegionTown>();
		setTown.addAll(listNew);
		regions.addAll(setTown);
		return regions;
	}
	
	
	/**
	 * Village counterpart of the town filter: the same national, province, city and county prefix
	 * rules apply. A 9-character area enables the villages of that town by their first nine
	 * characters, and any other area reaching the last branch must equal the village code. As with
	 * towns, every kept village is enabled.
	 */
	public List<RegionVillage> queryRegionVillageByPCodeAndUserAreas(String pCode,List<String> areas, String version) {
		List<RegionVillage> list=new ArrayList<RegionVillage>();
		List<RegionVillage> listNew=new ArrayList<RegionVillage>();
		if(version!=null){
			list= regionvillageDao.queryByPCodeAndVersion(pCode,version);
		}else
		{	
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			list= regionvillageDao.queryByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
		}
		for(String s:areas) {
			for(RegionVillage r:list) {
				if(s.equals("1") || s.equals("-1")) {
					//全国
					r.setDisable(false);//可用
					listNew.add(r);
				}else {
					//非全国
					//如果行政区划为省，对子节点进行过滤
					if(s.endsWith("0000")) {
						if(s.substring(0, 2).equals(r.getCode().substring(0, 2))) {
							r.setDisable(false);
							listNew.add(r);
						}
					}else if(s.length()<=6 && s.endsWith("00")) {//如果行政区划为市
						if(s.substring(0, 4).equals(r.getCode().substring(0, 4))){
							r.setDisable(false);
							listNew.add(r);
						}
					}else {
						if(s.length()<=6) {//如果为县级
							if(s.equals(r.getCode().substring(0,6))){
								r.setDisable(false);
								listNew.add(r);
							}
						}else if(s.length()==9){//分区域
							if(s.equals(r.getCode().substring(0,9))){
								r.setDisable(false);
								listNew.add(r);
							}
						}else if(s.equals(r.getCode())){//具体村级
							r.setDisable(false);
							listNew.add(r);
						}
						
					}
				}
			}
		}
		
		// HashSet dedup as for towns, so the order of the result is not defined.
		Set<RegionVillage> setVillage = new HashSet<RegionVillage>();
		List<RegionVillage> regions =new ArrayList<RegionVillage>();
		setVillage.addAll(listNew);
		regions.addAll(setVillage);
		return regions;
	}
	
	
	//查询该行政区代码下镇级的区域
	public List<RegionTown> queryRegionTownByPCode(String pCode) {
		
		// Towns directly under pCode in the default version, with no area filtering.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		return regionTownRepository.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	public List<RegionTown> queryRegionTownByPCodeAndVersion(String pCode,String version) {
		
		return regionTownRepository.queryRegionByPCodeAndVersion(pCode,version);
	}
	
	//查询该行政区代码下镇级的区域用区域权限过滤
	public List<RegionTown> queryRegionTownByPCode(String pCode, List<String> areas,String version) {
		
		// Narrows the towns of county pCode to those named by deeper areas, e.g. pCode "330106"
		// with area "330106001002" queries only town "330106001". Areas of six characters or fewer
		// never narrow, so a caller holding the county or anything above it gets every town under
		// pCode, as does a caller with no area under pCode.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		List<RegionTown> list=new ArrayList<RegionTown>();
		List<String> cods=new ArrayList<String>();
		for (String s:areas) {
			// When cods is non-empty, only the towns in it are queried. An area of 7 or 8 characters
			// whose first six match pCode makes substring(0,9) throw.
			if(s.length()>6) {
				if(s.substring(0, 6).equalsIgnoreCase(pCode)) { //只要是该区县的都查
					cods.add(s.substring(0,9));
				}
			}
		}
		if(cods.size()>0){
			if(version!=null){
				list= regionTownRepository. queryRegionByPCodeAndAreasAndVersion(cods,version);//根据最底层行政区划找
			}else{
				list= regionTownRepository.queryRegionByPCodeAndAreasAndVersion(cods,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}else{
			if(version!=null){
				list= regionTownRepository.queryRegionByPCodeAndVersion(pCode,version);
			}else
			{
				list= regionTownRepository.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}
		return list;
	}
	
	
	//查询该行政区代码下村级的区域
	public List<RegionVillage> queryRegionVillageByPCode(String pCode) {
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		return regionvillageDao.queryByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	public List<RegionVillage> queryRegionVillageByPCodeAndVersion(String pCode,String version) {
		
		return regionvillageDao.queryByPCodeAndVersion(pCode,version);
	}
	
	//查询该行政区代码下村级的区域用区域权限过滤
	public List<RegionVillage> queryRegionVillageByPCodeAndAreas(String pCode, List<String> areas,String version) {
		
		// Village version of the town narrowing: areas longer than nine characters that start with
		// town pCode add their 12-character prefix, e.g. pCode "330106001" with "330106001002"
		// queries that village alone. Otherwise every village under pCode is returned.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		List<RegionVillage> list=new ArrayList<RegionVillage>();
		List<String> cods=new ArrayList<String>();
		for (String s:areas) {
			// As in the town variant, only the villages in cods are queried. An area of 10 or 11
			// characters matching pCode makes substring(0,12) throw.
			if(s.length()>9) {
				if(s.substring(0, 9).equalsIgnoreCase(pCode)) { //只要是该乡镇的都查
					cods.add(s.substring(0,12));
				}
			}
		}
		if(cods.size()>0){
			if(version!=null){
				list= regionvillageDao. queryByPCodesAndVersion(cods,version);//根据最底层行政区划找
			}else{
				list= regionvillageDao.queryByPCodesAndVersion(cods,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}else{
			if(version!=null){
				list= regionvillageDao.queryByPCodeAndVersion(pCode,version);
			}else
			{
				list= regionvillageDao.queryByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
			}
		}
		return list;
	}
	
	//根据编码查询村地址
	public RegionVillage queryRegionVillageByCode(String code) {
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		return regionvillageDao.getByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	//根据空间位置查询村地址
	public RegionVillage queryRegionVillageByCoor(Geometry geometry) {
		
		// Writes SRID 4490 onto the caller's geometry object, so the argument itself is changed
		// before the containment query. The first element of the repository's list is returned,
		// and null means no village matched.
		geometry.setSRID(4490);
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
    	List<RegionVillage> list= regionvillageDao.queryContainsAndVersion(geometry,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}else {
    		return null;
    	}
	}
	
	
	public RegionVillage queryRegionVillageByCoor(Geometry geometry, int srid) {
		
		// Same lookup with a caller-chosen SRID, again written onto the argument.
		geometry.setSRID(srid);
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
    	List<RegionVillage> list= regionvillageDao.queryContainsAndVersion(geometry,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}else {
    		return null;
    	}
	}
	
	public RegionVillage queryRegionVillageByCoor(Geometry geometry, String version) {
		
		// Explicit version with the fixed SRID 4490. No default version is read here.
		geometry.setSRID(4490);
		
    	List<RegionVillage> list= regionvillageDao.queryContainsAndVersion(geometry,version);
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}else {
    		return null;
    	}
	}
	
	
	public RegionVillage queryRegionVillageByCoor(Geometry geometry, String version, int srid) {
		
		geometry.setSRID(srid);
		
    	List<RegionVillage> list= regionvillageDao.queryContainsAndVersion(geometry,version);
    	if(list!=null && list.size()>0) {
    		return list.get(0);
    	}else {
    		return null;
    	}
	}
		
	
	
	//根据编码查询乡镇地址
	public RegionTown queryRegionTownByCode(String code) {
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionTownRepository.getByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	/**
	 * Same query as queryRegionByPCode: children of pCode in the default version.
	 */
	public List<Region> queryAllRegionsByPcode(String pCode){
		 RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		 return regionDao.queryRegionByPCodeAndVersion(pCode,defaultVersion!=null?defaultVersion.getVersion():"2018");
	 }
	
	/**
	 * 根据行政区代码获取行政区信息
	 * 
	 * **/
	public Region findRegionByCode(String code){
		// findRegionByCode, queryRegionByCode and getRegion all run this same
		// code-and-default-version lookup.
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionDao.findByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	/**
	 * 根据行政区代码获取信息
	 * 
	 * **/
	public RegionDetail findRegionDetailByCode(String code){
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionDetailDao.findByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	/**
	 * 根据区域代码获取地名
	 * @return
	 */
	public String getNameByCode(String code){
		// Returns an empty string, not null, when the code is not found in the default version.
		String result="";
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		Region region = regionDao.findByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
		if(region!=null){
			result=region.getName();
		}
		return result;
	}
	
	/*** 根据省级行政区代码查询该省下的行政区**/
	public List<Region> queryLevel3RegionByProvince(String provinceCode){
		
		//查询语句
		String filterParam ="Q_code_S_LFK="+provinceCode.substring(0, 2);
		// Together with the filter built above, which keys only on the first two characters of
		// provinceCode and carries no version, this sort string is parsed by QuerySpecification
		// and QueryParamUtil. A provinceCode shorter than two characters throws before any query.
		String sortParam = "SORT_code_ASC";
		
		return regionDao.findAll(new QuerySpecification<Region>(filterParam),
				QueryParamUtil.parseSortParams(sortParam));
	}
	
	
	/**
	 * 根据区域节点名字获取区域代码
	 * @return
	 */
	public List<String> getCodeByName2(String nodeName){
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionDao.getCodeByName2AndVersion(nodeName,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	/**
	 * 根据参数的WKT获取Geometry对象
	 * @param wkt
	 * @return
	 */
	private Geometry parseGeometry(String wkt, Integer srid) throws ParseException {
		// A null or empty wkt is rejected with IllegalArgumentException before parsing. Malformed
		// text surfaces as WKTReader's ParseException, so callers can see either failure.
		if (StringUtils.isEmpty(wkt)) {
            throw new IllegalArgumentException("参数wkt不能为空！");
        }
		WKTReader reader = new WKTReader();
		Geometry geo = reader.read(wkt);
		
		// WKT text carries no SRID, so it is stamped here from the caller. Every caller in this
		// class passes a primitive int, so srid is not null on these paths.
		geo.setSRID(srid);
		return geo;
	}
	
	
	/**
	 *根据行政区划代码获取范围
	 *
	 * @param xzqdm
	 * @return
	 */
	public List getRegionExtentByCode(String xzqdm){
		// Raw JDBC against tb_region with no version condition. Each row comes back as a
		// column-name map, and an unknown code gives an empty list.
		String sql = "select f_xmin,f_ymin,f_xmax,f_ymax from tb_region where f_xzqdm=?";
		return jdbcTemplate.queryForList(sql, xzqdm);
	}


	/**
	 *根据行政区划代码获取范围
	 *
	 * @param xzqdm
	 * @return
	 */
	public Map<String,Object> getRegionExtentByCode2(String xzqdm){
		String sql = "select f_xmin,f_ymin,f_xmax,f_ymax from tb_region where f_xzqdm=?";
		// queryForMap demands exactly one row. An unknown code raises
		// EmptyResultDataAccessException, and a code present more than once raises
		// IncorrectResultSizeDataAccessException.
		return jdbcTemplate.queryForMap(sql, xzqdm);
	}
    
	/**
	 * 根据行政区代码获取行政区信息
	 * @param code
	 * @return
	 */
	public Region queryRegionByCode(String code) {
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		return regionDao.findByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	
	/**
	 * 根据参数位置点获取所在的行政区信息
	 * @param wkt
	 * @param srid
	 * @return
	 */
	public RegionDetail queryRegionByGeom(String wkt, int srid,int level) throws ParseException {
		// Parsing happens outside the try, so a bad or empty wkt still propagates. Any failure of
		// the repository query is printed and reported as null, the same result as finding no
		// region.
		RegionDetail region = null;
		
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
        Geometry geometry = parseGeometry(wkt,srid);
        try {
        	List<RegionDetail> regions = regionDetailDao.queryRegionByGeomAndLevel2AndVersion(geometry, level,defaultVersion!=null?defaultVersion.getVersion():"2018");
    		if (regions != null && regions.size() > 0) {
    			region = regions.get(0);
    		}
	    }catch (Exception ex){
	    	ex.printStackTrace();
	    }
		return region;
	}
	
	
	/**
	 * 根据参数位置点获取所在的行政区信息
	 * @param wkt
	 * @param srid
	 * @return
	 */
	public RegionDetail queryRegionByGeomByVersion(String wkt, int srid,int level,String version) throws ParseException {
		RegionDetail region = null;
        Geometry geometry = parseGeometry(wkt,srid);
        try {
        	// Same handling as the default-version overload, using the caller's version.
        	List<RegionDetail> regions = regionDetailDao.queryRegionByGeomAndLevel2AndVersion(geometry, level,version);
    		if (regions != null && regions.size() > 0) {
    			region = regions.get(0);
    		}
	    }catch (Exception ex){
	    	ex.printStackTrace();
	    }
		return region;
	}
	
	
	
	/**
	 * 根据参数位置点获取所在的行政区信息
	 * @param wkt
	 * @param srid
	 * @return
	 */
	public RegionDetail queryRegionByGeom(String wkt, int srid,int level,double distance) throws Exception {
		// Unlike the other two overloads, repository failures are not caught here and propagate
		// through the declared Exception. distance is passed straight to the intersect query.
		RegionDetail region = null;
        Geometry geometry = parseGeometry(wkt,srid);
        RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
        List<RegionDetail> regions = regionDetailDao.queryRegionByIntersectsGeomAndLevelAndVersion(geometry, level,distance,defaultVersion!=null?defaultVersion.getVersion():"2018");
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}
	
	
	public RegionDetail queryRegionByGeoBufferIntesect(Geometry geoBuffer,int level) throws Exception {
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
        RegionDetail region = null;
		// PageRequest.of(0, 1) limits the query to its first row, so the list holds at most one
		// region. geoBuffer's SRID is used as the caller set it.
		List<RegionDetail> regions = regionDetailDao.queryRegionByGeoBufferIntesectAndVersion(geoBuffer, level,defaultVersion!=null?defaultVersion.getVersion():"2018",PageRequest.of(0, 1)).getContent();
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}
	
	/**
	 * 获取所有行政区划信息
	 */
    public List<Region> queryAllRegion(){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    	return regionDao.queryAllRegion(defaultVersion!=null?defaultVersion.getVersion():"2018");
    }


    /**
     * 获取行政区划信息
     */
    public Region getRegion(final String xzqdm){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
        return regionDao.findByCodeAndVersion(xzqdm,defaultVersion!=null?defaultVersion.getVersion():"2018");
    }

	/**
	 * 根据参数位置点获取所在的行政区信息
	 * @param wkt
	 * @param srid
	 * @return
	 */
	public RegionVillage queryVillageCotain(String wkt, int srid) throws Exception {
		RegionVillage region = null;
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		Geometry geometry = parseGeometry(wkt, srid);
		// Same village containment query as queryRegionVillageByCoor, reached from WKT text with
		// the caller's SRID instead of from a geometry object.
		List<RegionVillage> regions = regionvillageDao.queryContainsAndVersion(geometry,defaultVersion!=null?defaultVersion.getVersion():"2018");
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}
	
	
	public RegionVillage queryVillageCotain(Geometry geometry) {
		RegionVillage region = null;
		// Overwrites the argument's SRID with 4490, just as queryRegionVillageByCoor(Geometry)
		// does.
		geometry.setSRID(4490);
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		List<RegionVillage> regions = regionvillageDao.queryContainsAndVersion(geometry,defaultVersion!=null?defaultVersion.getVersion():"2018");
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}
	
	public RegionTown queryRegionTownCotain(Geometry geometry) {
		RegionTown region = null;
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
		// No SRID is set here. The geometry goes to the town containment query with whatever SRID
		// the caller gave it.
		List<RegionTown> regions = regionTownRepository.queryContainsByVersion(geometry, defaultVersion!=null?defaultVersion.getVersion():"2018");
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}
	
	public RegionTown queryRegionTownCotain(Geometry geometry, String version) {
		RegionTown region = null;
		List<RegionTown> regions = regionTownRepository.queryContainsByVersion(geometry,version);
		if (regions != null && regions.size() > 0) {
			region = regions.get(0);
		}
		return region;
	}

    public List<Region> findRegionsByXzqdms(List<String> xzqdms){
    	// A null or empty list yields null rather than an empty list.
    	if(xzqdms == null || xzqdms.isEmpty()){
    		return null;
    	}
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
        return regionDao.findRegionsByXzqdms2AndVersion(xzqdms,defaultVersion!=null?defaultVersion.getVersion():"2018");
    }

    public List<Region> findRegionsByXzqdms(List<String> xzqdms, String version){
    	// The version is resolved before the empty check, so the default lookup runs even when
    	// null is then returned.
    	if(version == null){
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			version = defaultVersion!=null?defaultVersion.getVersion():"2018";
		}
    	if(xzqdms == null || xzqdms.isEmpty()){
    		return null;
    	}
        return regionDao.findRegionsByXzqdms2AndVersion(xzqdms, version);
    }
    
    public Region findRegionsByXzqdm(String xzqdm){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    	if(xzqdm == null || xzqdm.isEmpty()){
    		return null;
    	}
        return regionDao.findByCodeAndVersion(xzqdm,defaultVersion!=null?defaultVersion.getVersion():"2018");
    }

	public List<RegionTown> findRegionsTownByXzqdms(List<String> xzqdms) {
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		if (xzqdms == null || xzqdms.isEmpty()) {
			return null;
		}
		return regionTownRepository.findRegionsByXzqdms2AndVersion(xzqdms,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	public List<RegionTown> findRegionsTownByXzqdms(List<String> xzqdms, String version) {
		if(version == null){
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			version = defaultVersion!=null?defaultVersion.getVersion():"2018";
		}
		if (xzqdms == null || xzqdms.isEmpty()) {
			return null;
		}
		// The versioned town overload calls findRegionsByXzqdms2AndVersionNew, while the
		// default-version overload above calls findRegionsByXzqdms2AndVersion; these are separate
		// repository queries.
		return regionTownRepository.findRegionsByXzqdms2AndVersionNew(xzqdms,version);
	}
	
	public List<RegionVillage> findRegionsVillageByXzqdms(List<String> xzqdms) {
		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
		if (xzqdms == null || xzqdms.isEmpty()) {
			return null;
		}
		return regionvillageDao.findRegionsByXzqdms2AndVersion(xzqdms,defaultVersion!=null?defaultVersion.getVersion():"2018");
	}
	
	public List<RegionVillage> findRegionsVillageByXzqdms(List<String> xzqdms,String version) {
		if(version == null){
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			version = defaultVersion!=null?defaultVersion.getVersion():"2018";
		}
		if (xzqdms == null || xzqdms.isEmpty()) {
			return null;
		}
		// As with towns, the versioned village overload calls the ...New repository query rather
		// than the one used by the default-version overload.
		return regionvillageDao.findRegionsByXzqdms2AndVersionNew(xzqdms,version);
	}

    public RegionTown findRegionTownByXzqdm(String xzqdm){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();		
    	if(xzqdm == null || xzqdm.isEmpty()){
    		return null;
    	}
        return regionTownRepository.getByCodeAndVersion(xzqdm,defaultVersion!=null?defaultVersion.getVersion():"2018");
    }
    
    public RegionVillage findRegionsVillageByXzqdm(String xzqdm){
        // Looks up the village by id alone, with no version involved, and maps absence to null.
        return regionvillageDao.findById(xzqdm).orElse(null);
    }
	
    /**
     * 获取该编码的名称，会根据编码的长度判定是县级及以上、乡镇还是村
     * @param code
     * @return
     */
    public String getName(String code){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    	// The level is inferred from code length alone: 6 goes to regions, 9 to towns and 12 to
    	// villages. Any other length returns an empty string without a query.
    	if(code.length() == 6){
    		return regionDao.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	} else if(code.length() == 9){
    		return regionTownRepository.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	}else if(code.length() == 12){
    		return regionvillageDao.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	}else{
    		return "";
    	}
    }
    
    /**
     * 获取该编码的名称，会根据编码的长度判定是县级及以上、乡镇还是村，村级带上乡镇名
     * @param code
     * @return
     */
    public String getFullName(String code){
    	RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    	// Blank codes return "" here, before the length dispatch.
    	if(StringUtils.isBlank(code)){
    		return "";
    	}
    	if(code.length() == 6){
    		return regionDao.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	} else if(code.length() == 9){
    		return regionTownRepository.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    	}else if(code.length() == 12){
    		// For a village, the name of the town given by the first nine characters is prefixed
    		// with no separator. E.g. "330106001002" gives the name of town "330106001" followed
    		// by the village name.
    		String town = regionTownRepository.getNameByCodeAndVersion(code.substring(0, 9),defaultVersion!=null?defaultVersion.getVersion():"2018");
    		String village = regionvillageDao.getNameByCodeAndVersion(code,defaultVersion!=null?defaultVersion.getVersion():"2018");
    		return town+village;
    	}else{
    		return "";
    	}
    }
    
    /**
     * Builds the name from the province down to the given code by deriving each ancestor: the
     * county is the first six characters, the city the first four plus "00", and the province the
     * first two plus "0000". E.g. "330106" reads "330000", "330100" and "330106" and concatenates
     * the three names, while "330100" stops at province plus city.
     */
    public String getAllFullName(String code,String version){
    	String province = "";
    	String city = "";
    	String county = "";
    	String town = "";
    	String village = "";
    	if(version == null){
    		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    		version = defaultVersion!=null?defaultVersion.getVersion():"2018";
    	}
    	if(StringUtils.isBlank(code)){
    		return "";
    	}
    	// The suffix tests run in this order because a province code also ends in "00".
    	if(code.length() == 6){
        	if(code.endsWith("0000")){
    	    	province = regionDao.getNameByCodeAndVersion(code,version);	
            }else if(code.endsWith("00")){
            	city = regionDao.getNameByCodeAndVersion(code,version);
    	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version);
            }else{
            	county = regionDao.getNameByCodeAndVersion(code,version);
            	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version);
    	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version);
            }
        	return province+city+county;
        	
    	}else if(code.length() == 9){
    		town = regionTownRepository.getNameByCodeAndVersion(code,version);
        	county = regionDao.getNameByCodeAndVersion(code.substring(0, 6),version);
        	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version);
	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version);
	    	return province+city+county+town;
        	
    	}else if(code.length() == 12){
    		village =  regionvillageDao.getNameByCodeAndVersion(code,version);
    		town = regionTownRepository.getNameByCodeAndVersion(code.substring(0, 9),version);
        	county = regionDao.getNameByCodeAndVersion(code.substring(0, 6),version);
        	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version);
	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version);
	    	return province+city+county+town+village;
    	}else{
    		return "";
    	}
    }
    
    /**
     * Same walk as the two-argument overload, but every name except the last gets split appended.
     * A blank split, including one made only of spaces, becomes the empty string. E.g. code
     * "330106001" with "/" gives province/city/county/town.
     */
    public String getAllFullName(String code,String version,String split){
    	String province = "";
    	String city = "";
    	String county = "";
    	String town = "";
    	String village = "";
    	if(StringUtils.isBlank(split)) {
    		split = "";
    	}
    	if(version == null){
    		RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
    		version = defaultVersion!=null?defaultVersion.getVersion():"2018";
    	}
    	if(StringUtils.isBlank(code)){
    		return "";
    	}
    	if(code.length() == 6){
        	if(code.endsWith("0000")){
    	    	province = regionDao.getNameByCodeAndVersion(code,version);	
            }else if(code.endsWith("00")){
            	city = regionDao.getNameByCodeAndVersion(code,version);
    	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version)+split;
            }else{
            	county = regionDao.getNameByCodeAndVersion(code,version);
            	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version)+split;
    	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version)+split;
            }
        	return province+city+county;
        	
    	}else if(code.length() == 9){
    		town = regionTownRepository.getNameByCodeAndVersion(code,version);
        	county = regionDao.getNameByCodeAndVersion(code.substring(0, 6),version)+split;
        	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version)+split;
	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version)+split;
	    	return province+city+county+town;
        	
    	}else if(code.length() == 12){
    		village =  regionvillageDao.getNameByCodeAndVersion(code,version);
    		town = regionTownRepository.getNameByCodeAndVersion(code.substring(0, 9),version)+split;
        	county = regionDao.getNameByCodeAndVersion(code.substring(0, 6),version)+split;
        	city = regionDao.getNameByCodeAndVersion(code.substring(0, 4)+"00",version)+split;
	    	province = regionDao.getNameByCodeAndVersion(code.substring(0, 2)+"0000",version)+split;
	    	return province+city+county+town+village;
    	}else{
    		return "";
    	}
    }
    
    
    /**
     * 获取区域级别
     * @param code
     * @param version
     * @return
     */
    public Integer getRegionLevel(String code,String version){
    	// An empty version is treated like null here, whereas the other overloads substitute the
    	// default only on null.
    	if(version == null || "".equals(version)){
			RegionVersion defaultVersion = regionVersionRepository.getRegionVersionByDefault();
			version = defaultVersion!=null?defaultVersion.getVersion():"2018";
		}
    	Integer level = null;
    	if(StringUtils.isBlank(code)){
    		return level;
    	}
    	// National codes "1" and "-1" are level 0. Codes of six characters or fewer take their
    	// level from the repository, 9 characters mean 4 and 12 mean 5. Any other length returns
    	// null.
    	if("1".equalsIgnoreCase(code) || "-1".equalsIgnoreCase(code)){
    		level = 0;
    		return level;
    	}
    	if(code.length() <= 6){
    		return regionDao.getLevelByCodeAndVersion(code,version);
    	} else if(code.length() == 9){
    		level = 4;
    	}else if(code.length() == 12){
    		level = 5;
    	} 
    	return level;
    }
	
	
	public List<Region> queryByName(String name){
		// Prefix search: "%" is appended to name, and no version filter is applied. One cache is
		// shared across all results, so common ancestors are fetched once per call.
		List<Region> list = regionDao.queryByName(name+"%");
		Map<String,String> mapCache = new HashMap<String,String>();
		for(Region xzq:list){
			//行政区名字
			String allName = queryAllName(xzq,mapCache);
			
			//根据名称 搜索关联到列表
			xzq.setAllName(allName); 
		}
		return list;
	}
	
	
	//根据行政区信息获取行政区树名
	public String queryAllName(Region xzq,Map<String,String> mapCache){
		List<String> names = new ArrayList<String>();
		String lastPcode = null;
		// Walks up level steps. The first step records the region itself; each later step adds the
		// parent of the previous one, taken from the cache when present. E.g. a level-3 county
		// collects county, city and province, reversed below to "province/city/county". A level of
		// 0 yields an empty string.
		int level = xzq.getLevel();
		for(int i=0;i<level;i++){
			if(i == 0){
				names.add(xzq.getName());
				lastPcode = xzq.getPcode();
			}else{
				if(!mapCache.containsKey(lastPcode)){
					// queryRegionByCode takes no version, unlike the default-version lookups
					// elsewhere in this class.
					Region txzq = regionDao.queryRegionByCode(lastPcode);
					// A parent missing from the repository adds nothing and leaves lastPcode
					// unchanged, so the remaining steps ask for the same code again.
					if(txzq != null){
						mapCache.put(lastPcode, txzq.getName());
						// The parent code is cached as well, so that a cache hit climbs on too.
						mapCache.put(lastPcode + "/pcode", txzq.getPcode());
						lastPcode = txzq.getPcode();
						names.add(txzq.getName());
					}
				}else{
					names.add(mapCache.get(lastPcode));
					lastPcode = mapCache.get(lastPcode + "/pcode");
				}
			}
		}
		Collections.reverse(names); 
		return StringUtils.join(names, "/");
	}
	
}
