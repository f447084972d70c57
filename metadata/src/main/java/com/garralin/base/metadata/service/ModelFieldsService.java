/*
 * Spring service over the model-fields DAO. It saves and deletes field records inside transactions
 * that roll back on any exception, and passes each lookup (by id, table id, table name, id list or
 * paged filter) straight to the DAO. No transaction is declared here for the read methods.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.dao.IModelFieldsDao;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ModelFieldsService {

    @Autowired
    private IModelFieldsDao iModelFieldsDao;

    @Transactional(rollbackFor = Exception.class)
    public ModelFields saveModelFields(ModelFields modelFields) {
        return  iModelFieldsDao.save(modelFields);
    }

    /**
     * All ids are deleted inside one transaction, so a failure on any of them rolls back the whole
     * batch. An empty argument list throws ArrayIndexOutOfBoundsException at id[0].
     */
    @Transactional(rollbackFor = Exception.class)
    public void delModelFields(String... id) {
        if(id.length > 1){
            for (String tmp: id){
                iModelFieldsDao.deleteById(tmp);
            }
        }else{
            iModelFieldsDao.deleteById(id[0]);
        }
    }

    /**
     * Single-id form of delModelFields, with the same rollback rule.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        iModelFieldsDao.deleteById(id);
    }

    public ModelFields findById(String id) {
        return iModelFieldsDao.findModelFieldsById(id);
    }

    /**
     * Page is zero-based for PageRequest.of, and the sort comes from QueryParamUtil parsing
     * sortParam.
     */
    public Page<ModelFields> findPages(String filterParam, String sortParam, int page, int size) {
        return this.iModelFieldsDao.findAll(
				new QuerySpecification(filterParam),
				PageRequest.of(page,size,QueryParamUtil.parseSortParams(sortParam)));
    }

    public List<ModelFields> findByTableId(String tableId) {
        return iModelFieldsDao.findByTableIdOrderByOrder(tableId);
    }

    public List<ModelFields> findByTableName(String tableName) {
        return iModelFieldsDao.findByTableNameOrderByOrder(tableName);
    }

    /**
     * The whole id list goes to the DAO in one call rather than one lookup per id.
     */
    public List<ModelFields> findByIds(List<String> ids) {
        return iModelFieldsDao.findByIdInOrderByOrder(ids);
    }

    public ModelFields findByTableNamePrimary(String tableName) {
        return iModelFieldsDao.findByTableNamePrimary(tableName);
    }

    public ModelFields findByTableNameGeometry(String tableName) {
        return iModelFieldsDao.findByTableNameGeometry(tableName);
    }

    public List<String> findFieldNameByTableName(String tableName) {
        return iModelFieldsDao.findFieldByTableName(tableName);
    }
}
