/*
 * Read-only Spring service that returns the relation records the DAO finds for a main table name,
 * which it passes through unchanged.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.dao.IModelRelateInfoDao;
import com.garralin.base.metadata.domain.ModelRelateInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModelRelateInfoService {

    @Autowired
    private IModelRelateInfoDao relateInfoDao;

    public List<ModelRelateInfo> findByMainTableName(String mainTableName) {
        return relateInfoDao.findByMainTableName(mainTableName);
    }
}
