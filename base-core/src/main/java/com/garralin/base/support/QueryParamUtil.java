/*
 * Turns a filter string into a list of QueryFilterParam and a sort string into a Spring Data Sort.
 * Filtering runs in two passes: parenthesised groups are cut out into a key map, innermost first,
 * and then parseTerms splits the flattened string on ";" and recurses whenever a term is a group
 * key. A filter term without "=" or with fewer than four parts, or with an unknown type or
 * operation code, raises IllegalArgumentException. Sort terms that do not fit are skipped instead.
 */
package com.garralin.base.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Sort;

/**
 * Parses the filter and sort strings of QueryParamManageUtil into QueryFilterParam trees and Spring
 * Data sorts. A term is "<Q|QA|QOR>_<field>_<S|N|D>_<cond>=<value>"; terms are separated by ";",
 * and a parenthesised group of terms becomes one nested entry.
 */
public class QueryParamUtil {

    /**
     * Matches a "(...)" that holds no other parenthesis, so each match is an innermost group.
     */
    private static final Pattern GROUP = Pattern.compile("\\([^\\(\\)]+\\)");

    public static List<QueryFilterParam> parseQueryFilterParams(String filterParam) {
        if (StringUtils.isBlank(filterParam)) {
            return new ArrayList<>();
        }
        // Innermost groups are replaced first by "#1", "#2"..., so an enclosing group holds keys.
        Map<String, String> groups = new HashMap<>();
        Matcher matcher = GROUP.matcher(filterParam);
        while (matcher.find()) {
            // Keys count up from the map size, so each group gets a fresh key.
            String key = QueryParamManageUtil.complexFindKey + (groups.size() + 1);
            groups.put(key, matcher.group().substring(1, matcher.group().length() - 1));
            filterParam = filterParam.substring(0, matcher.start()) + key + filterParam.substring(matcher.end());
            // The matcher is rebuilt because the string has changed, and the next find then sees
            // the enclosing group, which now holds only keys. With key prefix K, "a;(b;(c))"
            // becomes "a;(b;K1)" and then "a;K2", with K2 mapping to "b;K1".
            matcher = GROUP.matcher(filterParam);
        }
        return parseTerms(filterParam, groups);
    }

    private static List<QueryFilterParam> parseTerms(String filterParam, Map<String, String> groups) {
        List<QueryFilterParam> params = new ArrayList<>();
        // Empty pieces from ";;" or a trailing ";" are dropped after trimming.
        for (String term : filterParam.split(";")) {
            term = term.trim();
            if (term.isEmpty()) {
                continue;
            }
            QueryFilterParam param = new QueryFilterParam();
            param.setExpression(term);
            if (groups.containsKey(term)) {
                // A group joins the way its first term does.
                param.setNest(true);
                param.setChildrens(parseTerms(groups.get(term), groups));
                param.setJoinModel(param.getChildrens().isEmpty() ? QueryFilterParam.JoinModel.AND
                        : param.getChildrens().get(0).getJoinModel());
            } else {
                int eq = term.indexOf('=');
                // Only the text before the first "=" is split, so the value may itself contain "_"
                // or "=". Math.max keeps substring valid when there is no "=", and that case is
                // then refused just below.
                List<String> parts = Arrays.asList(term.substring(0, Math.max(eq, 0)).split("_"));
                if (eq < 0 || parts.size() < 4) {
                    throw new IllegalArgumentException("参数描述异常：" + term);
                }
                String prefix = parts.get(0);
                param.setJoinModel("QOR".equals(prefix) ? QueryFilterParam.JoinModel.OR
                        : "Q".equals(prefix) || "QA".equals(prefix) ? QueryFilterParam.JoinModel.AND : null);
                // The name is everything between the prefix and the last two parts, rejoined with
                // "_". "Q_table_name_S_LK" gives the parts Q, table, name, S, LK and the name
                // "table_name".
                param.setParamName(String.join("_", parts.subList(1, parts.size() - 2)));
                param.setFieldType(fieldType(parts.get(parts.size() - 2)));
                // Upper-casing lets "lk" stand for LK; an unknown code makes valueOf throw
                // IllegalArgumentException.
                param.setOperationMode(QueryFilterParam.OperationModel.valueOf(parts.get(parts.size() - 1).toUpperCase()));
                param.setParamValue(term.substring(eq + 1));
            }
            params.add(param);
        }
        return params;
    }

    private static QueryFilterParam.FieldType fieldType(String type) {
        switch (type) {
            case "S":
                return QueryFilterParam.FieldType.StringField;
            case "N":
                return QueryFilterParam.FieldType.NumberField;
            case "D":
                return QueryFilterParam.FieldType.DateField;
            default:
                throw new IllegalArgumentException("不支持的字段类型：" + type);
        }
    }

    /**
     * "SORT_createTime_DESC;SORT_id_ASC" sorts by createTime descending, then id ascending. Terms
     * not starting with SORT are skipped; any direction but ASC is DESC; blank gives no order.
     */
    public static Sort parseSortParams(String sortParam) {
        List<Sort.Order> orders = new ArrayList<>();
        if (StringUtils.isNotBlank(sortParam)) {
            for (String term : sortParam.split(";")) {
                String[] parts = term.trim().split("_");
                if (parts.length < 3 || !"SORT".equals(parts[0])) {
                    continue;
                }
                // Uses the same rule as filter names: "SORT_create_time_DESC" yields the field
                // "create_time".
                String field = String.join("_", Arrays.copyOfRange(parts, 1, parts.length - 1));
                orders.add("ASC".equalsIgnoreCase(parts[parts.length - 1]) ? Sort.Order.asc(field) : Sort.Order.desc(field));
            }
        }
        // With no orders collected, Sort.by gives an unsorted Sort.
        return Sort.by(orders);
    }
}
