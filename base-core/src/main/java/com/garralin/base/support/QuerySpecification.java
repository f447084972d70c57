/*
 * Builds a JPA Criteria predicate from a filter string so that Spring Data repositories can run it
 * as a Specification. QueryParamUtil parses the string into a list of QueryFilterParam terms.
 * buildPredicate folds these left to right with and or or, recursing into nested terms, and
 * predicateByQueryParam turns each leaf into one comparison on a root attribute or, for a two-part
 * dotted name, on a left-joined association. Date values are read as epoch milliseconds, number
 * values as Long, and string values as text. The filter string is parsed again on every
 * toPredicate call.
 */
package com.garralin.base.support;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class QuerySpecification<T> implements Specification<T> {
    /**
     * Set once in the constructor and parsed again each time toPredicate runs.
     */
    String filterParam;

    public QuerySpecification(String filterParam) {
        this.filterParam = filterParam;
    }

    /**
     * Builds from the stored filter string against the query's own root.
     */
    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<QueryFilterParam> queryParamFilters = QueryParamUtil.parseQueryFilterParams(filterParam);
        return buildPredicate(queryParamFilters, root, query, cb);
    }

    /**
     * Follows the same path for a filter string passed in and any root, without using the stored
     * field.
     */
    public Predicate getPredicate(String filterParam, Root<?> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<QueryFilterParam> queryParamFilters = QueryParamUtil.parseQueryFilterParams(filterParam);
        return buildPredicate(queryParamFilters, root, query, cb);
    }

    /**
     * Folds left with no precedence between and and or: p0, then p1 with OR, then p2 with AND
     * gives (p0 or p1) and p2. The first term's join model is ignored, and an empty list returns
     * null.
     */
    private Predicate buildPredicate(List<QueryFilterParam> queryParamFilters, Root<?> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        Predicate restrictions = null;
        Predicate preD = null;
        for (int i = 0, size = queryParamFilters.size(); i < size; i++) {
            QueryFilterParam queryParamFilter = queryParamFilters.get(i);
            // A nested term with no children is handled as a leaf.
            if (queryParamFilter.isNest() && queryParamFilter.getChildrens().size() > 0) {
                preD = buildPredicate(queryParamFilter.getChildrens(), root, query, cb);
            } else {
                preD = predicateByQueryParam(queryParamFilter, root, cb);
            }
            if (i == 0) {
                restrictions = preD;
            } else if (queryParamFilter.getJoinModel() == QueryFilterParam.JoinModel.AND) {
                restrictions = cb.and(restrictions, preD);
            } else if (queryParamFilter.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                restrictions = cb.or(restrictions, preD);
            }
        }
        return restrictions;
    }

    /**
     * The field type chooses the path type and how the value is read. An operation not handled for
     * that type, or an unhandled field type, returns null.
     */
    private Predicate predicateByQueryParam(QueryFilterParam queryParamFilter, Root<?> root, CriteriaBuilder cb) {
        //  作了关联表过滤处理
        Predicate restriction = null;
        QueryFilterParam.OperationModel opModel = queryParamFilter.getOperationMode();
        // The map is created anew on each call, so every term with a dotted name gets its own left
        // join, even when two terms name the same association.
        Map<String, Join<Object, Object>> joinMap = new HashMap<>();//k为关联标识，V对应关联表节点
        String propName = queryParamFilter.getParamName();
        // order.amount splits to [order, amount] and joins order. A name with one segment, or with
        // three or more, is passed whole to root.get.
        String[] tmp = org.apache.commons.lang.StringUtils.split(propName, '.');
        switch (queryParamFilter.getFieldType()) {
            case DateField:
                Path<java.util.Date> exp;
                if (tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0]))
                        // 如果是关联属性，则创建关联对象的属性表达式，否则创建直接属性表达式
                        joinMap.put(tmp[0], root.join(tmp[0], JoinType.LEFT));
                    exp = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp = root.get(propName);
                }
                // Holders for the parsed timestamps used by the date cases below.
                long timeInt,timelo,timego;
                java.util.Date queryDate,queryDatelo,queryDatego;
                switch (opModel) {
                    case EQ:
                        // 仅针对null值的查询，不然无法过滤
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            // Example: 1600000000000 becomes the Date at that many milliseconds;
                            // non-numeric text throws NumberFormatException.
                            timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                            queryDate = new java.util.Date(timeInt);
                            restriction = cb.equal(exp, queryDate);
                        } else {
                            // A null value, or the text null in any case, gives IS NULL.
                            restriction = cb.isNull(exp);
                        }
                        break;
                    case NE:
                        // 仅针对null值的查询，不然无法过滤
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                            queryDate = new java.util.Date(timeInt);
                            restriction = cb.notEqual(exp, queryDate);
                        } else {
                            // A null value, or the text null in any case, gives IS NOT NULL.
                            restriction = cb.isNotNull(exp);
                        }
                        break;
                    case GT:
                        // The range cases have no null branch, so they need a value.
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new java.util.Date(timeInt);
                        restriction = cb.greaterThan(exp, queryDate);
                        break;
                    case LT:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new java.util.Date(timeInt);
                        restriction = cb.lessThan(exp, queryDate);
                        break;
                    case GE:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new java.util.Date(timeInt);
                        restriction = cb.greaterThanOrEqualTo(exp, queryDate);
                        break;
                    case LE:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new java.util.Date(timeInt);
                        restriction = cb.lessThanOrEqualTo(exp, queryDate);
                        break;
                    case BTW:
                        // 时间范围以 "&&" 分隔的两个毫秒时间戳
                        String[] timePair = queryParamFilter.getParamValue().toString().split("&&");
                        // The value needs two parts: text without && throws when the second part
                        // is read. The between test includes both ends.
                        timelo = Long.parseLong(timePair[0]);
                        timego = Long.parseLong(timePair[1]);
                        queryDatelo = new java.util.Date(timelo);
                        queryDatego = new java.util.Date(timego);
                        restriction = cb.between(exp, queryDatelo, queryDatego);
                        break;
                }
                // Date filters do not handle IN or the like operations, which leave restriction
                // null.
                break;

            // Values are parsed as Long, so 2.5 throws NumberFormatException; numbers have no BTW
            // case.
            case NumberField:
                Path<Number> exp2;
                if (tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0]))
                        // 如果是关联属性，则创建关联对象的属性表达式，否则创建直接属性表达式
                        joinMap.put(tmp[0], root.join(tmp[0], JoinType.LEFT));
                    exp2 = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp2 = root.get(propName);
                }
                switch (opModel) {
                    case EQ:
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            // A null value, or the text null in any case, gives IS NULL instead of
                            // an equality test.
                            restriction = cb.equal(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        } else {
                            restriction = cb.isNull(exp2);
                        }
                        break;
                    case NE:
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restriction = cb.notEqual(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        } else {
                            restriction = cb.isNotNull(exp2);
                        }
                        break;
                    case GT:
                        restriction = cb.gt(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case LT:
                        restriction = cb.lt(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case GE:
                        restriction = cb.ge(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case LE:
                        restriction = cb.le(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case IN:
                        // Example: 1,2,3 gives in (1, 2, 3). A value of only commas, such as ,,,
                        // splits to no parts and leaves restriction null, while an empty value
                        // splits to one empty part and fails Long parsing.
                        String[] numPair = queryParamFilter.getParamValue().toString().split(",");
                        if (numPair.length > 0) {
                            CriteriaBuilder.In<Number> in = cb.in(exp2);
                            for (int k = 0, length = numPair.length; k < length; k++) {
                                in.value(Long.valueOf(numPair[k]));
                            }
                            restriction = in;
                        }
                        break;
                }
                break;



            // EQ and NE compare the raw value object. GT to LE compare text, so ordering follows
            // the database's string order, in which 10 sorts before 9.
            case StringField:
                Path<String> exp3;
                if(tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0]))
                        // 如果是关联属性，则创建关联对象的属性表达式，否则创建直接属性表达式
                        joinMap.put(tmp[0], root.join(tmp[0], JoinType.LEFT));
                    exp3 = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp3 = root.get(propName);
                }
                switch (opModel) {
                    case EQ:
                        // 仅针对null值的查询，不然无法过滤
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restriction = cb.equal(exp3, queryParamFilter.getParamValue());
                        } else {
                            restriction = cb.isNull(exp3);
                        }
                        break;
                    case NE:
                        // 仅针对null值的查询，不然无法过滤
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restriction = cb.notEqual(exp3, queryParamFilter.getParamValue());
                        } else {
                            restriction = cb.isNotNull(exp3);
                        }
                        break;
                    case GT:
                        restriction = cb.greaterThan(exp3, queryParamFilter.getParamValue().toString());
                        break;
                    case LT:
                        restriction = cb.lessThan(exp3, queryParamFilter.getParamValue().toString());
                        break;
                    case GE:
                        restriction = cb.greaterThanOrEqualTo(exp3, queryParamFilter.getParamValue().toString());
                        break;
                    case LE:
                        restriction = cb.lessThanOrEqualTo(exp3, queryParamFilter.getParamValue().toString());
                        break;
                    case IN:
                        // Parts are not trimmed, so a, b looks for a value that starts with a
                        // space.
                        String[] strPair = queryParamFilter.getParamValue().toString().split(",");
                        if (strPair.length > 0) {
                            CriteriaBuilder.In<String> in = cb.in(exp3);
                            for (int k = 0, length = strPair.length; k < length; k++) {
                                in.value(strPair[k]);
                            }
                            restriction = in;
                        }
                        break;
                    // With value tom, LK matches %tom%, LFK matches tom% and RHK matches %tom.
                    case LK:
                        restriction = cb.like(exp3, "%" + queryParamFilter.getParamValue().toString() + "%");
                        break;
                    case LFK:
                        restriction = cb.like(exp3, queryParamFilter.getParamValue().toString() + "%");
                        break;
                    case RHK:
                        restriction = cb.like(exp3, "%" + queryParamFilter.getParamValue().toString());
                        break;
                }
                break;
        }
        return restriction;
    }

    /**
     * Prints the term tree to standard output depth first. A nested term prints its expression,
     * then a separator before each child; string concatenation puts 1 before the index, so the
     * second child's separator shows 12. A leaf prints its expression, name and value.
     */
    private void printQueryFilterParam(QueryFilterParam queryParam) {
        if (queryParam.isNest()) {
            System.out.println(queryParam.getExpression());
            List<QueryFilterParam> queryParams = queryParam.getChildrens();
            int index = 1;
            for (QueryFilterParam subQueryParam : queryParams) {
                System.out.println("-------------------" + 1 + index + "---------------------");
                printQueryFilterParam(subQueryParam);
                index++;
            }
        } else {
            System.out.println(queryParam.getExpression() + "********" + queryParam.getParamName() + ";" + queryParam.getParamValue());
        }
    }

}
