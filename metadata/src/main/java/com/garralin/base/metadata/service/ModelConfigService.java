/*
 * Spring service over the model-config DAO that saves, deletes, looks up by id and pages model
 * configurations. Its write methods run in transactions that roll back on any exception, checked
 * or not.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.dao.IModelConfigDao;
import com.garralin.base.metadata.domain.ModelConfig;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ModelConfigService {

    @Autowired
    private IModelConfigDao iModelConfigDao;

    @Transactional(rollbackFor = Exception.class)
    public ModelConfig saveModelConfig(ModelConfig modelConfig) {
        return  iModelConfigDao.save(modelConfig);
    }

    /**
     * Deletes each id in turn inside one transaction, so a failure on any id undoes the earlier
     * deletions. Calling it with no ids throws ArrayIndexOutOfBoundsException at id[0].
     */
    @Transactional(rollbackFor = Exception.class)
    public void delModelConfig(Long... id) {
        if(id.length > 1){
            for (Long tmp: id){
                iModelConfigDao.deleteById(tmp);
            }
        }else{
            iModelConfigDao.deleteById(id[0]);
        }
    }

    public ModelConfig findById(Long id) {
        return iModelConfigDao.findModelConfigById(id);
    }

    /**
     * Page numbers start at zero, as PageRequest.of expects, and sortParam is turned into the sort
     * by QueryParamUtil.
     */
    public Page<ModelConfig> findPages(String filterParam, String sortParam, int page, int size) {
        return this.iModelConfigDao.findAll(
				new QuerySpecification(filterParam),
				PageRequest.of(page,size,QueryParamUtil.parseSortParams(sortParam)));
    }
}
