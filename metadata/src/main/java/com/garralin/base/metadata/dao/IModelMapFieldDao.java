/*
 * Spring Data repository for ModelMapField rows keyed by String, with a lookup of the mapping rows
 * for one model id.
 */
package com.garralin.base.metadata.dao;

import com.garralin.base.metadata.domain.ModelMapField;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface IModelMapFieldDao extends CrudRepository<ModelMapField, String>, JpaSpecificationExecutor<ModelMapField> {

    /**
     * Matches on the modelid property; an unknown id gives an empty list.
     */
    @Query("select u from ModelMapField u where u.modelid=?1")
    List<ModelMapField> findByModelid(String modelid);
}
