/*
 * Turns a filter string into a JPA Criteria predicate. QueryParamUtil parses the string into a
 * list of QueryFilterParam entries, buildPredicate folds that list left to right and recurses into
 * nested groups, and predicateByQueryParam turns each leaf into one comparison on a string, number
 * or date attribute. toPredicate uses the string given to the constructor and parses it again on
 * every call, while getPredicate takes its own string and root. A property name of the form "a.b"
 * is reached through a join on a; other names are looked up on the root as given.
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

import org.apache.commons.lang.StringUtils;
import org.springframework.data.jpa.domain.Specification;

public class QuerySpecificationEx<T> implements Specification<T> {
    /**
     * Raw filter text, parsed again each time toPredicate runs; getPredicate does not read it.
     */
    String filterParam;

    public QuerySpecificationEx(String filterParam) {
        this.filterParam = filterParam;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<QueryFilterParam> queryParamFilters = QueryParamUtil.parseQueryFilterParams(filterParam);
        return buildPredicate(queryParamFilters, root, query, cb);
    }

    /**
     * Applies a separately supplied filter string to any root, with the same parsing and folding
     * as toPredicate, and leaves the stored filterParam untouched.
     */
    public Predicate getPredicate(String filterParam, Root<?> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<QueryFilterParam> queryParamFilters = QueryParamUtil.parseQueryFilterParams(filterParam);
        return buildPredicate(queryParamFilters, root, query, cb);
    }

    /**
     * Combines entries strictly left to right, with no precedence between AND and OR: for entries
     * a, b (OR), c (AND) the result is (a OR b) AND c. The first entry's join model is ignored,
     * and an empty list returns null.
     */
    private Predicate buildPredicate(List<QueryFilterParam> queryParamFilters, Root<?> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        Predicate restrictions = null;
        Predicate preD = null;
        int size = queryParamFilters.size();
        for (int i = 0; i < size; i++) {
            QueryFilterParam queryParamFilter = queryParamFilters.get(i);
            // A nested entry with children becomes one parenthesised group through recursion; a
            // nested entry with no children falls through and is built as a leaf.
            if (queryParamFilter.isNest() && queryParamFilter.getChildrens().size() > 0) {
                preD = buildPredicate(queryParamFilter.getChildrens(), root, query, cb);
            } else {
                preD = predicateByQueryParam(queryParamFilter, root, cb);
            }
            // The first predicate seeds the result, and each later one is joined to everything
            // built so far using that later entry's own join model. An entry whose join model is
            // neither AND nor OR leaves the result unchanged, so its predicate is dropped.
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
     * Builds one leaf predicate and reads the value through toString. An operation that the field
     * type does not handle, such as LK on a number or BTW on a string, leaves the result null.
     */
    private Predicate predicateByQueryParam(QueryFilterParam queryParamFilter, Root<?> root, CriteriaBuilder cb) {
        Predicate restrictions = null;

        QueryFilterParam.OperationModel opModel = queryParamFilter.getOperationMode();
        long timeInt;
        Date queryDate;

        // The map is created on each call, so it only avoids a second join within this one entry.
        // Two filters on "dept.x" and "dept.y" each add their own join.
        Map<String, Join<Object, Object>> joinMap = new HashMap<>();

        String propName = queryParamFilter.getParamName();

        // Splits the name on dots. Exactly two parts means a join and then an attribute, so
        // "dept.name" joins dept and reads name. One part, or three or more, goes to root.get with
        // the whole name.
        String[] tmp = StringUtils.split(propName, '.');

        switch (queryParamFilter.getFieldType()) {
            case StringField:
                Path<String> exp = null;
                if (tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0])) {
                        // String and number fields use an inner join, so rows whose related entity
                        // is missing are excluded.
                        joinMap.put(tmp[0], root.join(tmp[0]));
                    }
                    exp = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp = root.get(propName);
                }

                switch (opModel) {
                    case EQ:
                        // A null value, or the text "null" in any letter case, turns EQ into IS
                        // NULL and NE below into IS NOT NULL.
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restrictions = cb.equal(exp, queryParamFilter.getParamValue());
                        } else {
                            restrictions = cb.isNull(exp);
                        }
                        break;
                    case NE:
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restrictions = cb.notEqual(exp, queryParamFilter.getParamValue());
                        } else {
                            restrictions = cb.isNotNull(exp);
                        }
                        break;
                    case GT:
                        // Ordering operators compare the attribute as text against the value's
                        // string form, not as numbers.
                        restrictions = cb.greaterThan(exp, queryParamFilter.getParamValue().toString());
                        break;
                    case LT:
                        restrictions = cb.lessThan(exp, queryParamFilter.getParamValue().toString());
                        break;
                    case GE:
                        restrictions = cb.greaterThanOrEqualTo(exp, queryParamFilter.getParamValue().toString());
                        break;
                    case LE:
                        restrictions = cb.lessThanOrEqualTo(exp, queryParamFilter.getParamValue().toString());
                        break;
                    case IN:
                        // Takes a comma-separated list, so "a,b" gives IN ('a','b'). Items are not
                        // trimmed, so "a, b" looks for " b" with its leading space.
                        String[] strPair = queryParamFilter.getParamValue().toString().split(",");
                        if (strPair.length > 0) {
                            CriteriaBuilder.In<String> in = cb.in(exp);
                            for (String str : strPair) {
                                in.value(str);
                            }
                            restrictions = in;
                        }
                        break;
                    case LK:
                        // LK matches anywhere ("ab" becomes "%ab%"), LFK matches a prefix ("ab%")
                        // and RHK a suffix ("%ab"). A % or _ inside the value is passed through
                        // and acts as a wildcard.
                        restrictions = cb.like(exp, "%" + queryParamFilter.getParamValue().toString() + "%");
                        break;
                    case LFK: //LEFT LIKE
                        restrictions = cb.like(exp, queryParamFilter.getParamValue().toString() + "%");
                        break;
                    case RHK: //RIGHT LIKE
                        restrictions = cb.like(exp, "%" + queryParamFilter.getParamValue().toString());
                        break;
                }
                break;
            case NumberField:
                Path<Number> exp2 = null;
                if (tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0])) {
                        joinMap.put(tmp[0], root.join(tmp[0]));
                    }
                    exp2 = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp2 = root.get(propName);
                }

                switch (opModel) {
                    case EQ:
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            // Number values are parsed with Long.valueOf, so "3" works but "3.5"
                            // or non-numeric text throws NumberFormatException; every comparison
                            // is against a long.
                            restrictions = cb.equal(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        } else {
                            restrictions = cb.isNull(exp2);
                        }
                        break;
                    case NE:
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            restrictions = cb.notEqual(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        } else {
                            restrictions = cb.isNotNull(exp2);
                        }
                        break;
                    case GT:
                        restrictions = cb.gt(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case LT:
                        restrictions = cb.lt(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case GE:
                        restrictions = cb.ge(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case LE:
                        restrictions = cb.le(exp2, Long.valueOf(queryParamFilter.getParamValue().toString()));
                        break;
                    case IN:
                        String[] numPair = queryParamFilter.getParamValue().toString().split(",");
                        if (numPair.length > 0) {
                            CriteriaBuilder.In<Number> in = cb.in(exp2);
                            for (String str : numPair) {
                                // Each list item must parse as a long on its own, as in "1,2,3".
                                // An item such as " 2" throws because of its space.
                                in.value(Long.valueOf(str));
                            }
                            restrictions = in;
                        }
                        break;
                }
                break;
            case DateField:
                Path<Date> exp3 = null;
                if (tmp.length == 2) {
                    if (!joinMap.containsKey(tmp[0])) {
                        // Date fields use a LEFT join, unlike string and number fields, so the
                        // owning row stays even when the related entity is absent. The comparison
                        // on the attribute, which is then null, decides the match.
                        joinMap.put(tmp[0], root.join(tmp[0], JoinType.LEFT));
                    }
                    exp3 = joinMap.get(tmp[0]).get(tmp[1]);
                } else {
                    exp3 = root.get(propName);
                }
                switch (opModel) {
                    case EQ://参数为null时查询为空的
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            // Date values are epoch milliseconds: "86400000" becomes one day after
                            // the epoch.
                            timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                            queryDate = new Date(timeInt);
                            restrictions = cb.equal(exp3, queryDate);
                        } else {
                            restrictions = cb.isNull(exp3);
                        }
                        break;
                    case NE://参数为null时查询不为空的
                        if (queryParamFilter.getParamValue() != null && !queryParamFilter.getParamValue().toString().equalsIgnoreCase("null")) {
                            timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                            queryDate = new Date(timeInt);
                            restrictions = cb.notEqual(exp3, queryDate);
                        } else {
                            restrictions = cb.isNotNull(exp3);
                        }
                        break;
                    case GT:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new Date(timeInt);
                        restrictions = cb.greaterThan(exp3, queryDate);
                        break;
                    case LT:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new Date(timeInt);
                        restrictions = cb.lessThan(exp3, queryDate);
                        break;
                    case GE:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new Date(timeInt);
                        restrictions = cb.greaterThanOrEqualTo(exp3, queryDate);
                        break;
                    case LE:
                        timeInt = Long.parseLong(queryParamFilter.getParamValue().toString());
                        queryDate = new Date(timeInt);
                        restrictions = cb.lessThanOrEqualTo(exp3, queryDate);
                        break;
                    case BTW:
                        // BTW expects two millisecond values joined by "&&": "1000&&2000" gives a
                        // BETWEEN of those two dates, both ends included. A value without "&&"
                        // throws ArrayIndexOutOfBoundsException when it reads the second part.
                        String[] timePair = queryParamFilter.getParamValue().toString().split("&&");
                        long timelo = Long.parseLong(timePair[0]);
                        long timego = Long.parseLong(timePair[1]);
                        Date queryDatelo = new Date(timelo);
                        Date queryDatego = new Date(timego);
                        restrictions = cb.between(exp3, queryDatelo, queryDatego);
                        break;
                }
                break;
        }
        return restrictions;
    }

    /**
     * Prints a parsed filter tree to standard output. A nested node prints its expression and then
     * each child under a dashed separator; a leaf prints its expression, name and value. The
     * separator is a fixed 1 followed by the child's index, so the first child prints 11.
     */
    private void printQueryFilterParam(QueryFilterParam queryParam) {
        if (queryParam.isNest()) {
            System.out.println(queryParam.getExpression());
            List<QueryFilterParam> queryParams = queryParam.getChildrens();
            int index = 1;
            for (QueryFilterParam subQueryParam : queryParams) {
                System.out.println("-------------------1" + index + "---------------------");
                printQueryFilterParam(subQueryParam);
                index++;
            }
        } else {
            System.out.println(queryParam.getExpression() + "********" + queryParam.getParamName() + ";" + queryParam.getParamValue());
        }
    }
}
