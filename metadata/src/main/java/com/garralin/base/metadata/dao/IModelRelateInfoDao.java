/*
 * Spring Data repository for ModelRelateInfo rows keyed by String, listing the relations whose
 * main table has a given name.
 */
package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelRelateInfo;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface IModelRelateInfoDao extends CrudRepository<ModelRelateInfo, String> , JpaSpecificationExecutor<ModelRelateInfo> {

    /**
     * Exact match on mainTableName; empty list when none match.
     */
    @Query("select u from ModelRelateInfo u where u.mainTableName=?1")
    List<ModelRelateInfo> findByMainTableName(String mainTableName);
}
