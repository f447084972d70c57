/*
 * Holds one filter term or one parenthesised group as a mutable bean that QueryParamUtil fills in
 * while parsing. A group sets nest, a list of children and a join model taken from its first
 * child. A plain term sets the operation, field type, name and raw value text instead.
 */
package com.garralin.base.support;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed filter term, or a nested group of terms, as QuerySpecification reads it.
 */
public class QueryFilterParam {

    /**
     * AND is set for the prefixes Q and QA, OR for QOR.
     */
    public enum JoinModel { AND, OR }

    public enum OperationModel { EQ, NE, GT, LT, GE, LE, BTW, IN, LK, LFK, RHK }

    /**
     * The type codes S, N and D in a term map to these three values, in that order.
     */
    public enum FieldType { StringField, NumberField, DateField }

    private boolean nest;
    /**
     * Starts as an empty list, so a plain term still returns a list rather than null.
     */
    private List<QueryFilterParam> childrens = new ArrayList<>();
    private JoinModel joinModel;
    private OperationModel operationMode;
    private FieldType fieldType;
    private String paramName;
    /**
     * Holds the text after "=" unchanged, such as "1&&2" or "1,9"; nothing in this class converts
     * it.
     */
    private Object paramValue;
    private String expression;

    public boolean isNest() {
        return nest;
    }

    public void setNest(boolean nest) {
        this.nest = nest;
    }

    public List<QueryFilterParam> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<QueryFilterParam> childrens) {
        this.childrens = childrens;
    }

    public JoinModel getJoinModel() {
        return joinModel;
    }

    public void setJoinModel(JoinModel joinModel) {
        this.joinModel = joinModel;
    }

    public OperationModel getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(OperationModel operationMode) {
        this.operationMode = operationMode;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public Object getParamValue() {
        return paramValue;
    }

    public void setParamValue(Object paramValue) {
        this.paramValue = paramValue;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
