/*
 * Spring Data repository for ModelConfig rows keyed by Long, with CRUD, specification queries and
 * a lookup by id.
 */
package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelConfig;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * metadata 对象数据层
 * 
 * @Title IModelConfigDao.java
 */
public interface IModelConfigDao extends CrudRepository<ModelConfig, Long>, JpaSpecificationExecutor<ModelConfig> {

    /**
     * Derived query on id; returns null, not an exception, when no row matches.
     */
    ModelConfig findModelConfigById(Long id);
}
