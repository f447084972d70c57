/*
 * Saves, deletes and reads object info records through IModelObjectinfoDao. Each record can be
 * found by id, service name or table name. Writes run in transactions that roll back on any
 * exception, while reads run without one.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.dao.IModelObjectinfoDao;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ModelObjectinfoService {

    @Autowired
    private IModelObjectinfoDao iModelObjectinfoDao;

    @Transactional(rollbackFor = Exception.class)
    public ModelObjectinfo saveModelObjectinfo(ModelObjectinfo modelObjectinfo) {
        return  iModelObjectinfoDao.save(modelObjectinfo);
    }

    /**
     * Ids here are strings, as for fields and groups; only ModelConfig has Long ids. All deletes share one
     * transaction, and an empty call fails on id[0].
     */
    @Transactional(rollbackFor = Exception.class)
    public void delModelObjectinfo(String... id) {
        // One id goes to the else branch. Several ids are deleted in turn inside the shared
        // transaction.
        if(id.length > 1){
            for (String tmp: id){
                iModelObjectinfoDao.deleteById(tmp);
            }
        }else{
            iModelObjectinfoDao.deleteById(id[0]);
        }
    }

    public Iterable<ModelObjectinfo> findAll() {
        // Returns every record at once, with no paging or filter. findPages narrows and pages the
        // result instead.
        return iModelObjectinfoDao.findAll();
    }

    public List<String> findAllTableNames() {
        // Returns only the table name strings, not whole records.
        return iModelObjectinfoDao.findAllTableNames();
    }

    public ModelObjectinfo findById(String id) {
        return iModelObjectinfoDao.findModelObjectinfoById(id);
    }

    /**
     * Returns a single record, so the lookup expects at most one record per service name.
     */
    public ModelObjectinfo findByServiceName(String serviceName) {
        return iModelObjectinfoDao.findModelObjectinfoByServiceName(serviceName);
    }

    /**
     * Returns a single record, as findByServiceName does, so one table name is expected to map to
     * one record.
     */
    public ModelObjectinfo findByTableName(String tableName) {
        return iModelObjectinfoDao.findModelObjectinfoByTableName(tableName);
    }

    /**
     * page is zero-based, as PageRequest.of expects.
     */
    public Page<ModelObjectinfo> findPages(String filterParam, String sortParam, int page, int size) {
        // filterParam is turned into a QuerySpecification, and sortParam is parsed into the page's
        // sort order.
        return this.iModelObjectinfoDao.findAll(
				new QuerySpecification(filterParam),
				PageRequest.of(page,size,QueryParamUtil.parseSortParams(sortParam)));
    }

}
