/*
 * Serializable value object describing an aggregation request. Lombok generates its accessors,
 * equals, hashCode, toString and both constructors.
 */
package com.garralin.base.metadata.vo;

import com.garralin.base.metadata.domain.ModelFields;

import java.io.Serializable;
import java.util.List;

@lombok.Data
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
public class Gather implements Serializable {

    /**
     * The default of 1 holds only for the no-argument constructor. The all-arguments constructor
     * stores whatever type is passed, including null.
     */
    private Integer type =1 ; // 聚合类型，1表示汇总、2表示叠加、3表示取交集，默认为1 汇总
    private String where;
    private String wkt;
    private String extfield; // 如果叠加和取交集，则表示哪个字段做汇总
    private String extgather; // 指定多个字段，使用逗号隔开

    private List<ModelFields> groupIdens; // 分组字段，一个或多个都可以
    private List<ModelFields> sumIdens; // 带数值汇总的字段
    private List<ModelFields> appendIdens; // 不带数值汇总的字段
    private List<ModelFields> orderIdens; // 带排序的字段
}
