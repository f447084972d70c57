/*
 * Saves, deletes and reads group entries through IModelGroupDao. Each entry links a table name and
 * a group code to one field, with a field order and a visible flag. Write methods run in
 * transactions that roll back on any exception; read methods have no transaction of their own.
 * findModelFields turns a group's entries into the fields they point to, for callers that need
 * field metadata rather than the entries themselves.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.dao.IModelGroupDao;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelGroup;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ModelGroupService {

    @Autowired
    private IModelGroupDao iModelGroupDao;

    @Transactional(rollbackFor = Exception.class)
    public ModelGroup saveModelGroup(ModelGroup modelGroup) {
        return  iModelGroupDao.save(modelGroup);
    }

    /**
     * All ids are deleted in one transaction; an empty call fails on id[0].
     */
    @Transactional(rollbackFor = Exception.class)
    public void delModelGroup(String... id) {
        // A single id takes the else branch. Two or more ids are deleted one at a time in the
        // loop, so ("a","b") makes two deleteById calls.
        if(id.length > 1){
            for (String tmp: id){
                iModelGroupDao.deleteById(tmp);
            }
        }else{
            iModelGroupDao.deleteById(id[0]);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        iModelGroupDao.deleteById(id);
    }

    /**
     * Matches on both keys, so only one group's entries for the table are removed. Other groups of
     * the same table stay.
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByTableNameAndGroupCode(String tableName, String groupCode) {
        iModelGroupDao.deleteByTableNameAndGroupCode(tableName, groupCode);
    }

    /**
     * The whole list is one transaction, so one failing entry undoes the batch. Called after
     * deleteByTableNameAndGroupCode from outside a transaction, the two steps commit separately.
     */
    @Transactional(rollbackFor = Exception.class)
    public Iterable<ModelGroup> saveAll(List<ModelGroup> groups) {
        return iModelGroupDao.saveAll(groups);
    }

    public ModelGroup findById(String id) {
        return iModelGroupDao.findModelGroupById(id);
    }

    public List<ModelGroup> findGroupsByTableName(String tableName) {
        // Entries of every group code in the table come back in one list, ordered only by field
        // order.
        return iModelGroupDao.findByTableNameOrderByFieldOrder(tableName);
    }

    public List<ModelGroup> findGroupsByTableNameAndGroupCode(String tableName, String groupCode) {
        return iModelGroupDao.findByTableNameAndGroupCodeOrderByFieldOrder(tableName, groupCode);
    }

    public Page<ModelGroup> findPages(String filterParam, String sortParam, int page, int size) {
        return this.iModelGroupDao.findAll(
				new QuerySpecification(filterParam),
				PageRequest.of(page,size,QueryParamUtil.parseSortParams(sortParam)));
    }

    /**
     * Returns the fields of one group, in the group's field order. Each field's isListShow is
     * overwritten with that group entry's visible flag, so the value reflects this group, not the
     * field's own setting. An entry without a field throws NullPointerException.
     */
    public List<ModelFields> findModelFields(String tableName, String groupCode) {
        List<ModelGroup> groups = iModelGroupDao.findByTableNameAndGroupCodeOrderByFieldOrder(tableName, groupCode);
        // Produces one field per entry, so a field listed twice in the group appears twice.
        return groups.stream().map(t -> {
            ModelFields modelFields = t.getModelFields();
            modelFields.setIsListShow(t.getVisible());
            return modelFields;
        }).collect(Collectors.toList());
    }
}
