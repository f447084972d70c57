/*
 * Manages map configuration: MapConfig rows selected by configtype, MapDataType entries
 * (directories) ordered by a sort field, and MapService layers that belong to a data type through
 * pid. Adding a record gives it the next sort value after the current maximum in its group, while
 * updating an existing record keeps its stored sort and grouping. The ordering methods swap or
 * shift sort values, and the query methods put config and layer data together for the front end.
 * Every method runs in the class-level transaction, which rolls back on any exception.
 */
package com.garralin.base.service;

import com.garralin.base.dao.MapConfigRepository;
import com.garralin.base.dao.MapDataTypeRepository;
import com.garralin.base.dao.MapServiceRepository;
import com.garralin.base.domain.MapConfig;
import com.garralin.base.domain.MapDataType;
import com.garralin.base.domain.MapService;
import com.garralin.base.dto.LayerState;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class MapConfigService {
	
	@Autowired
	MapConfigRepository mapConfigDao;
	
	@Autowired
	MapDataTypeRepository mapDataTypeDao;
	
	@Autowired
	MapServiceRepository mapServiceDao;
	
	/**
	 * QuerySpecification parses the filter string into an equality test on configtype; the first
	 * match is returned, or null when none exists.
	 */
	public MapConfig queryMapConfigbyConfigtype(Integer type) {
		String filterParam = "Q_configtype_N_EQ=" + type;
    	List<MapConfig> results = mapConfigDao.findAll(new QuerySpecification(filterParam));
    	MapConfig mapConfig = null;
    	if(results.size()>0 && results!=null)
    		mapConfig = results.get(0);
    	
		return mapConfig;
	}
		
	public void updateMapConfigbyConfigtype(String config,int type) {
		mapConfigDao.updateMapConfigbyConfigtype(config,type);
	}
	
	public void updateSthById(String id,String sth) {
		MapConfig mapConfig = mapConfigDao.findById(id).orElse(null);	
		mapConfig.setSth(sth);
		mapConfigDao.save(mapConfig);
	}
	
	public List<MapDataType> queryMapDataTypeByConfigtype(Integer type) {
		String filterParam = "Q_configtype_N_EQ=" + type;
    	String sortParam = "SORT_sort_ASC";
		return mapDataTypeDao.findAll(new QuerySpecification(filterParam),QueryParamUtil.parseSortParams(sortParam));
	}
	
	/**
	 * An empty id means a new entry: it is forced into configtype 2, marked not default, and
	 * sorted after the highest existing sort in that configtype, e.g. a max of 4 gives 5, or 1
	 * when the configtype has no entries.
	 */
	public MapDataType addOneMapDataType(MapDataType type) {
		if(StringUtils.isEmpty(type.getId())) {			
			int maxSort = 0;		
			List<MapDataType> list = mapDataTypeDao.findAllMapDataTypeByConfigtype(2);
			if(list.size()>0 && list!=null) {
				maxSort = mapDataTypeDao.findMaxSortByConfigtype(2);
			}
			type.setIsDefault(0);
			type.setConfigtype(2);		
			type.setSort(++maxSort);
		}
		else {
			// Editing keeps the stored isDefault, configtype and sort, so those fields cannot be
			// changed through this method.
			MapDataType oldMapDataType = mapDataTypeDao.findById(type.getId()).orElse(null);
			type.setIsDefault(oldMapDataType.getIsDefault());
			type.setConfigtype(oldMapDataType.getConfigtype());
			type.setSort(oldMapDataType.getSort());
		}		
		type = mapDataTypeDao.save(type);
		
		return type;
	}
	
	public void deleteOneMapDataTypeAndServices(String id) {
		// Services link to a data type by pid, so the type's services are removed together with
		// it.
		mapDataTypeDao.deleteById(id);
    	mapServiceDao.deleteMapServicesByPid(id);    	
	}
	
	//根据id删除目录或者图层 level:1为目录；2为图层
	public void deleteOneMapDataType(String levels, String ids) {
		// ids and levels are parallel comma lists: for "a,b" and "1,2", data type a and service b
		// are deleted; any non-empty level other than "1" deletes a service.
		String[] id = ids.split(",");
		String[] level = levels.split(",");
		//空值不进行删除操作
		for(int i=0;i<id.length;i++) {
			if(!id[i].isEmpty() && i<level.length && !level[i].isEmpty()) {
				if(level[i].equals("1"))
					mapDataTypeDao.deleteById(id[i]);
				else
					mapServiceDao.deleteById(id[i]);
			}
		}
	}
	
	public void updateMapDataTypeStatusById(String defaultId, String id) {
		// The old default is cleared before the new one is set, so passing the same id for both
		// still ends with status 1.
		mapDataTypeDao.updateMapDataTypeStatusById(0,defaultId);
		mapDataTypeDao.updateMapDataTypeStatusById(1,id);
	}
	
	public MapDataType findMapDataTypeById(String id) {
		return mapDataTypeDao.findById(id).orElse(null);
	}
	
	public MapDataType findMapDataTypeByName(String name,Integer configtype,String state) {
		// "add" uses the repository's name lookup directly; any other state filters the
		// repository's list and returns the first entry whose name equals the input exactly, or
		// null.
		if(state.equals("add"))
			return mapDataTypeDao.findMapDataTypeByName(name,configtype);
		else {
			List<MapDataType> list = mapDataTypeDao.findMapDataTypeByConfigtype(configtype,name);
			if(list.size() > 0 && list != null) {
				//将list里的目录name与输入name进行匹配 防止模糊搜索
				for(MapDataType type : list) {
					if(type.getName().equals(name)) {
						return type;
					}
				}
				return null; 
			}				
			else
				return null;
		}
			
	}
	
	public MapService addOneMapService(MapService service) {
		// A new service is placed after the highest sort under its pid, or at 1 under a parent
		// with no services; an edit keeps the stored pid and sort.
		if(StringUtils.isEmpty(service.getId())) {
			String pid = service.getPid();
			List<MapService> list = mapServiceDao.findMapServicesByPid(pid);
			if(list.size() != 0) {
				int maxSort = mapServiceDao.findMaxSortByPid(pid);
				service.setSort(maxSort+1);
			}
			else {
				service.setSort(1);
			}
			
		}
		else {
			MapService oldService = mapServiceDao.findById(service.getId()).orElse(null);
			service.setPid(oldService.getPid());
			service.setSort(oldService.getSort());
		}	
		service = mapServiceDao.save(service);
		return service;
	}
	
	//新增多条列队加载的服务
	public void addMoreMapService(String svrList,String pid) {
		// svrList must be a JSON array of objects with name, url and svrType; entry i gets sort
		// max+i+1, e.g. a max of 3 with two entries yields 4 and 5, and every new service starts
		// invisible.
		JSONArray array = JSONArray.fromObject(svrList);
		
		List<MapService> list = mapServiceDao.findMapServicesByPid(pid);
		int maxSort = 1;
		if(list.size() != 0) {
			maxSort = mapServiceDao.findMaxSortByPid(pid);
		}
		else {
			maxSort = 0;
		}
		
		for(int i=0;i<array.size();i++) {
			MapService mapService = new MapService();
			mapService.setPid(pid);
			mapService.setName(((JSONObject)array.get(i)).getString("name"));
			mapService.setUrl(((JSONObject)array.get(i)).getString("url"));
			mapService.setType(((JSONObject)array.get(i)).getString("svrType"));
			mapService.setSort(maxSort+i+1);
			mapService.setIsVisible(0);
			// An exception on any entry rolls back the services saved before it, because the whole
			// call is one transaction.
			mapServiceDao.save(mapService);
		}
		
		
	}
	
	
	public void deleteOneMapService(String id) {
		mapServiceDao.deleteById(id);	
	}
	
	public void deleteMapServicesByPid(String Pid) {
		mapServiceDao.deleteMapServicesByPid(Pid);	
	}
	
	public MapService findMapServiceById(String id) {

		return mapServiceDao.findById(id).orElse(null);
		 
	}
	
	/**
	 * Copies every service under Pid to the parent id and returns the source list, or returns null
	 * and changes nothing when Pid has no services.
	 */
	public List<MapService> findMapServiceByPid(String id,String Pid,String isCover) {
		String filterParam = "Q_pid_S_EQ=" + Pid;
    	List<MapService> results = mapServiceDao.findAll(new QuerySpecification(filterParam));
    	List<MapService> list = mapServiceDao.findMapServicesByPid(id);
    	int maxSort = 0;
    	if(results.size() > 0 && results != null) {
    		if(list.size() != 0) {
    			// isCover "0" appends the copies after the target's current highest sort; any
    			// other value first deletes the target's existing services, so the copies are
    			// numbered from 1. Example: two sources, target max 5 and isCover "0" give sorts 6
    			// and 7.
    			if(isCover.equals("0")) {
    				maxSort = mapServiceDao.findMaxSortByPid(id);    					
    			}				
    			else {					
    				for(MapService ms : list)
    					mapServiceDao.deleteById(ms.getId()); 
				}
    		}
    			
    		for(MapService ms : results) {
    			MapService defaultMapService = new MapService();
    			defaultMapService.setName(ms.getName());
    			defaultMapService.setType(ms.getType());
    			defaultMapService.setUrl(ms.getUrl());
    			defaultMapService.setFormat(ms.getFormat());
    			defaultMapService.setSort(++maxSort);
    			//可见性使用default带过来的设置
    			defaultMapService.setIsVisible(ms.getIsVisible());
    			defaultMapService.setPid(id);
    			mapServiceDao.save(defaultMapService);
    		}		
    		return results;
    	}
    	else
    		return null;

	}
	
	public void exchangeSortById(String id1, String id2,String state) {
		if(state.equals("mapService")) {
			// Both sort values are read before either update, so the two rows end with each
			// other's former value; state "mapService" swaps services, and any other state swaps
			// data types.
			int sort1 = mapServiceDao.findById(id1).orElse(null).getSort();
			int sort2 = mapServiceDao.findById(id2).orElse(null).getSort();
							
			mapServiceDao.updateMapServiceSortById(sort1, id2);
			mapServiceDao.updateMapServiceSortById(sort2, id1);
		}
		else {
			int sort1 = mapDataTypeDao.findById(id1).orElse(null).getSort();
			int sort2 = mapDataTypeDao.findById(id2).orElse(null).getSort();
			
			mapDataTypeDao.updateMapDataTypeSortById(sort1, id2);
			mapDataTypeDao.updateMapDataTypeSortById(sort2, id1);
		}	
	}
	
	public void exchangeToTop(String id,String state) {
		//根据类型 对Service和DataType分别进行操作
		if(state.equals("mapService")) {
			MapService mapService = mapServiceDao.findById(id).orElse(null);
			String pid = mapService.getPid();
			List<MapService> list = mapServiceDao.findMapServicesByPid(pid);
			//筛选出所有sort小于等于该id数据的ms对象
			List<MapService> tempList = new ArrayList<MapService>();
			// Takes the target and every sibling under the same pid whose sort is not greater than
			// the target's.
			for(MapService ms : list) {
				if(ms.getSort()<=mapService.getSort()) {
					tempList.add(ms);
				}
			}
			//循环遍历对结果集进行替换 从最后开始 id对应对象sort为最小值
			for(int i=tempList.size()-1;i>0;i--)
			{
				// Adjacent swaps walk the target from the end of tempList to the front: with sorts
				// 1, 2, 3 listed in ascending order and the target at 3, the target takes 2 and
				// then 1, while the others move to 2 and 3. Only the sort fields on the loaded
				// objects change.
				MapService ms1 = tempList.get(i);
				MapService ms2 = tempList.get(i-1);
				int sort1 = ms1.getSort();
				int sort2 = ms2.getSort();
				//在此处把给ms赋的新的sort值 贴到内存
				ms1.setSort(sort2);
				ms2.setSort(sort1);
				tempList.set(i, ms2);
				tempList.set(i-1, ms1);
			}
		}
		else {
			MapDataType mapDataType = mapDataTypeDao.findById(id).orElse(null);
			int configtype = mapDataType.getConfigtype();
			// Data types are reordered within their configtype rather than by pid, using the same
			// swap chain as services.
			List<MapDataType> list = mapDataTypeDao.findAllMapDataTypeByConfigtype(configtype);
			List<MapDataType> tempList = new ArrayList<MapDataType>();
			for(MapDataType da : list) {
				if(da.getSort()<=mapDataType.getSort()) {
					tempList.add(da);
				}
			}
			
			for(int i=tempList.size()-1;i>0;i--)
			{
				MapDataType da1 = tempList.get(i);
				MapDataType da2 = tempList.get(i-1);
				int sort1 = da1.getSort();
				int sort2 = da2.getSort();
				da1.setSort(sort2);
				da2.setSort(sort1);
				tempList.set(i, da2);
				tempList.set(i-1, da1);
			}
			
		}
		
		
	}
	
	public void exchangeToBottom(String id,String state) {
		//根据类型 对Service和DataType分别进行操作
		if(state.equals("mapService")) {
			MapService mapService = mapServiceDao.findById(id).orElse(null);
			String pid = mapService.getPid();
			List<MapService> list = mapServiceDao.findMapServicesByPid(pid);
			//筛选出所有sort大于等于该id数据的ms对象
			List<MapService> tempList = new ArrayList<MapService>();
			for(MapService ms : list) {
				if(ms.getSort()>=mapService.getSort()) {
					tempList.add(ms);
				}
			}
			
			// This mirrors exchangeToTop: siblings whose sort is not less than the target's are
			// swapped front to back, so with sorts 3, 4, 5 in ascending order and the target at 3,
			// the target ends at 5 and the others move to 3 and 4.
			for(int i=0;i<tempList.size()-1;i++)
			{
				MapService ms1 = tempList.get(i);
				MapService ms2 = tempList.get(i+1);
				int sort1 = ms1.getSort();
				int sort2 = ms2.getSort();
				ms1.setSort(sort2);
				ms2.setSort(sort1);
				tempList.set(i, ms2);
				tempList.set(i+1, ms1);
			}
		}
		else {
			MapDataType mapDataType = mapDataTypeDao.findById(id).orElse(null);
			int configtype = mapDataType.getConfigtype();
			List<MapDataType> list = mapDataTypeDao.findAllMapDataTypeByConfigtype(configtype);
			List<MapDataType> tempList = new ArrayList<MapDataType>();
			for(MapDataType da : list) {
				if(da.getSort()>=mapDataType.getSort()) {
					tempList.add(da);
				}
			}

			for(int i=0;i<tempList.size()-1;i++)
			{
				MapDataType da1 = tempList.get(i);
				MapDataType da2 = tempList.get(i+1);
				int sort1 = da1.getSort();
				int sort2 = da2.getSort();
				da1.setSort(sort2);
				da2.setSort(sort1);
				tempList.set(i, da2);
				tempList.set(i+1, da1);
			}
			
		}
		
	}
	
	public JSONObject queryAllMapConfig(String mode) {
		
		// mode serves as the configtype value; MapConfig takes the first matching config, so at
		// least one must exist, and LayerConfig lists the data types in ascending sort.
		String filterParam = "Q_configtype_N_EQ=" + mode;
    	String sortParam = "SORT_sort_ASC";
    	List<MapConfig> mcList = mapConfigDao.findAll((new QuerySpecification(filterParam)));
    	List<MapDataType> mdList = mapDataTypeDao.findAll((new QuerySpecification(filterParam)),QueryParamUtil.parseSortParams(sortParam));
    	
    	JSONObject json = new JSONObject();
		json.put("MapConfig", mcList.get(0));
		json.put("LayerConfig", mdList);
				
		return json;
	}
	
	//首页图层状态响应
	public LayerState queryLayerState(String mode) {
		String filterParam = "Q_configtype_N_EQ=" + mode;
    	String sortParam = "SORT_sort_ASC";
    	List<MapDataType> mdList = mapDataTypeDao.findAll((new QuerySpecification(filterParam)),QueryParamUtil.parseSortParams(sortParam));
    	LayerState ls = new LayerState();
    	for(MapDataType mt:mdList) {
    		// A flag is raised only for a data type with at least one child; types other than
    		// Vector, Image and Terrain set nothing.
    		if(mt.getChildren().size() > 0) {
    			if(mt.getType().equals("Vector"))
    				ls.setV(true);
    			else if(mt.getType().equals("Image"))
    				ls.setI(true);
    			else if(mt.getType().equals("Terrain"))
    				ls.setT(true);
    		}
				
    	}
    	
    	return ls;
	}
	
	public MapConfig AddOneMapConfig(MapConfig config){
    	
    	return mapConfigDao.save(config);
    	
    } 
	
	public void setMapConfigIsDefault(String id) {
		for(MapConfig mapConfig : mapConfigDao.findAll()) {
			// Every config is saved, with 1 on the one whose id matches and 0 on all the others.
			mapConfig.setIsDefault(mapConfig.getId().equals(id) ? 1 : 0);
			mapConfigDao.save(mapConfig);
		}
	}

	public void updateMapDataTypeName(String id, String name) {
		MapDataType dataType = mapDataTypeDao.findById(id).orElse(null);
		dataType.setName(name);
		mapDataTypeDao.save(dataType);
	}
	public void updateMapServiceLayersById(String id, String layers) {
		MapService mapService = mapServiceDao.findById(id).orElse(null);
		mapService.setLayers(layers);
		mapServiceDao.save(mapService);
	}	

}
