/*
 * JPA entity for tb_model_relateinfo: each row links a main table to a related table through a
 * field, under a map name. IModelRelateInfoDao reads rows back by main table name. Lombok @Data
 * supplies accessors, equals, hashCode and toString.
 */
package com.garralin.base.metadata.domain;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.GenericGenerator;

@Data
@Entity
@Table(name = "tb_model_relateinfo")
public class ModelRelateInfo {

    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name="idGenerator", strategy="com.garralin.base.support.SnowFlakeIdStrGenerator")
    @GeneratedValue(generator="idGenerator")
    @Column(name="f_id")
    private String id;

    @Basic
    @Column(name="f_maintablename")
    private String mainTableName;

    @Basic
    @Column(name="f_reltablename")
    private String relTableName;

    /**
     * Property relFieldName maps to column f_relfield; JPQL queries use the property name.
     */
    @Basic
    @Column(name="f_relfield")
    private String relFieldName;

    @Basic
    @Column(name="f_mapname")
    private String mapName;

    public ModelRelateInfo( String id, String mainTableName, String relTableName, String relFieldName, String mapName) {
        this.id = id;
        this.mainTableName = mainTableName;
        this.relTableName = relTableName;
        this.relFieldName = relFieldName;
        this.mapName = mapName;
    }

    /**
     * No-argument constructor that JPA uses to build instances when loading rows.
     */
    public ModelRelateInfo() {
    }

}
