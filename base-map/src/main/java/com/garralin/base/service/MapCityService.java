/*
 * Loads regions of levels 1 and 2 for the default region version and links each level-2 region
 * under its level-1 parent, returning only the top-level regions. convertRegion2TreeModel then
 * turns such a region, and recursively its children, into EasyUITreeModel nodes keyed by code and
 * labelled by name.
 */
package com.garralin.base.service;

import com.garralin.base.dao.RegionRepository;
import com.garralin.base.dao.RegionVersionRepository;
import com.garralin.base.domain.EasyUITreeModel;
import com.garralin.base.domain.Region;
import com.garralin.base.domain.RegionVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 全部城市List加载
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class MapCityService {
	@Autowired
	RegionRepository regionDao;
	@Autowired
	RegionVersionRepository regionVersionRepository;
	
	/**
	 * 加载出所有的城市
	 * @return
	 */
	public List<Region> queryAllCitys() {
		RegionVersion regionVersion = regionVersionRepository.getRegionVersionByDefault();				
		// Without a default version record the query falls back to the fixed version string
		// "2018".
		List<Region> regions = regionDao.queryRegionLevel1andLevel2AndVersion((regionVersion != null) ? regionVersion.getVersion() : "2018");
		Map<String,List<Region>> mapTemp = new HashMap<String,List<Region>>();
		List<Region> regionResults = new ArrayList<Region>();
		for(Region region : regions){
			// First pass: every level-1 region gets an empty child list keyed by its code, so
			// children attach correctly whatever order the query returns.
			if(region.getLevel() == 1){
				List<Region> childrens = new ArrayList<Region>();
				mapTemp.put(region.getCode(), childrens);
				regionResults.add(region);
			}
		}
		for(Region region : regions){
			if(region.getLevel() == 2){
				String key = region.getPcode();
				List<Region> childrens = mapTemp.get(key);
				// A level-2 region whose pcode matches no loaded level-1 code is dropped, and
				// regions of other levels are ignored in both passes.
				if(childrens != null){
					childrens.add(region);
				}				
			}
		}
		for(Region region : regionResults){
			region.setChildrens(mapTemp.get(region.getCode()));
		}
		return regionResults;
	}
	
	/**
	 * 将行政区域转换为EasyUITreeModel
	 * @param region
	 * @return
	 */
	public EasyUITreeModel convertRegion2TreeModel(Region region) {
		EasyUITreeModel treeModel = new EasyUITreeModel();
		treeModel.setId(region.getCode());
		treeModel.setText(region.getName());
		List<Region> childrens = region.getChildrens();
		// Children are set only when at least one exists, so leaf nodes get no children list.
		if (childrens != null && childrens.size() > 0) {
			List<EasyUITreeModel> childTreeModels = new ArrayList<EasyUITreeModel>();
			for (Region childRegion : childrens) {
				EasyUITreeModel childTreeModel = convertRegion2TreeModel(childRegion);
				childTreeModels.add(childTreeModel);
			}
			treeModel.setChildren(childTreeModels);
		}
		return treeModel;
	}

	
	
}
