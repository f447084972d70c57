/*
 * Turns a filter string of ';'-separated terms such as QA_USER_NAME_S_LK=tom into a SQL where
 * fragment with ? placeholders plus a matching value array, and turns a sort string into an order
 * by clause. Each term is split into a connector prefix, a field, a type letter and a condition.
 * The field is checked against a name pattern and written into the SQL text, while the value
 * reaches the output only through the value list, converted to Date or Double by type.
 * Parenthesised groups are first replaced by #n keys, innermost first, and are then expanded
 * recursively into bracketed sub-clauses. Values are appended in the same order as their
 * placeholders, so the two outputs must be used together.
 */
package com.garralin.base.support;

import cn.hutool.core.util.StrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class QueryParamManageUtil {

    /**
     * Prefix of the keys that replace parenthesised groups, numbered #1, #2 in the order the
     * groups are replaced.
     */
    public static final String complexFindKey = "#";

    /**
     * Null or empty input returns a result with nothing set. Input with no parenthesised group
     * takes the simple loop; otherwise the groups are collapsed into keys first. The where text
     * starts with '  1=1 ' so that each term's own ' and ' or ' or ' connector can follow it
     * directly.
     */
    public static QueryParamRes parseQueryFilterParams(String filterParam) {
        QueryParamRes queryParamRes = new QueryParamRes();
        // A string of only spaces is not empty here: its single term is skipped as blank, which
        // gives '  1=1 ' and no values.
        if (org.apache.commons.lang3.StringUtils.isEmpty(filterParam)) {
            return queryParamRes;
        } else {
            if (!isComplex(filterParam)) {
                // Example: Q_AGE_N_GT=18;QOR_NAME_S_EQ=tom gives '  1=1  and  AGE  > ?  or  NAME
                // = ? ' with values [18.0, tom].
                String[] split = filterParam.split(";");
                //处理所有参数都是简单匹配参数的情况处理
                //select * from A where
                String where = "  1=1 ";
                List<Object> objs = new ArrayList<>();
                for (String s : split) {
                    if (StrUtil.isBlank(s)) {
                        continue;
                    }
                    QueryParamRes res = parseMatchParam(s);
                    where += res.getWhere();
                    objs.addAll(res.getValue());
                }
                queryParamRes.setWhere(where);
                queryParamRes.setValues(objs.toArray());

                return queryParamRes;
            }
            //处理有复杂子查询参数的情况
            //先将复杂子查询参数部分，根据#编号，将内部结构拆分保存在map中
            String regex = "\\([^\\(\\)]+\\)";
            // Matches a '(' ... ')' span that has no parentheses inside, that is, an innermost
            // group.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(filterParam);
            String finalRes = filterParam;
            int index = 1;
            Map<String, String> matchMap = new HashMap<>(); //范围 (T_ASD1_EQ_N_QA_IN_N_10003,20001,30001);(ID_EQ_N_QOR_GT_N_60001)
            // Trace for Q_X_N_EQ=1;(QOR_A_N_EQ=2;(QA_B_N_GT=3)): the first find takes
            // (QA_B_N_GT=3) as #1, and the text becomes ...;(QOR_A_N_EQ=2;#1). The next find then
            // takes that group as #2, so the map holds #1 -> QA_B_N_GT=3 and #2 ->
            // QOR_A_N_EQ=2;#1.
            while (matcher.find()) {
                String group = matcher.group();
                //生成新的替换标记
                String findKey = complexFindKey + index;
                // replaceFirst resets the matcher and replaces the first match in the current
                // text, which is the group just found because every search starts from the
                // beginning. The reset then points the matcher at the new text, so the next find
                // sees outer groups that this replacement has freed of inner parentheses.
                finalRes = matcher.replaceFirst(findKey);
                matcher.reset(finalRes);
                //取括号内的内容
                String innerParam = group.substring(1, group.length() - 1);
                matchMap.put(findKey, innerParam);
                index++;
            }
            // At this point no paren-free group remains, and each top-level group is a bare key
            // between separators.
            String newFilterParam = finalRes;
            /*
            子条件完成后的规则
            根据regex，split分别分析，组成where条件语句
            */
            //处理最主要的独立部分
            String[] split = newFilterParam.split(";");
            //select * from A where
            String where = "  1=1 ";
            List<Object> objs = new ArrayList<>();
            QueryParamRes res = null;
            // A term that is a group key is looked up whole, so a group must stand alone between
            // ";" separators; other terms may hold "#" in their values.
            for (int i = 0; i < split.length; i++) {
                String matchParam = split[i];
                if (StrUtil.isBlank(matchParam)) {
                    continue;
                }
                //处理子查询参数，组织到一起
                if (matchMap.containsKey(matchParam)) {
                    // The group becomes one bracketed clause, led by the connector of its first
                    // inner term.
                    res = parseComplexMatchParam(matchParam, matchMap);
                    where += res.getWhere();
                } else {
                    res = parseMatchParam(matchParam);
                    where += res.getWhere();
                }
                // Values are added in term order, which is the order of the placeholders in where.
                objs.addAll(res.getValue());
            }
            queryParamRes.setWhere(where);
            queryParamRes.setValues(objs.toArray());
            return queryParamRes;
        }

    }

    /**
     * Example: SORT_CREATE_TIME_DESC;SORT_ID_asc gives ' order by CREATE_TIME DESC,ID ASC'. Any
     * direction other than ASC, in any case, becomes DESC, and blank input gives an empty string.
     */
    public static String parseSortParams(String sortParam) {
        if (org.apache.commons.lang3.StringUtils.isBlank(sortParam)) {
            return "";
        }
        StringBuilder sbr = new StringBuilder(" order by ");
        String[] paramPairs = sortParam.split(";");
        for (int i = 0; i < paramPairs.length; i++) {
            String parseParam = paramPairs[i];
            // The first part is the SORT prefix and the last is the direction; the middle parts
            // are joined back with '_', so a field name may contain underscores.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(parseParam.split("_")));
            int index = list.size();
            if (!list.get(0).startsWith("SORT")) {
                continue;
            }
            String type = list.get(index - 1);
            list.remove(index - 1);
            list.remove(0);//去掉表达式的前缀部分： SORT
            String field = String.join("_", list);
            // The field is checked before it is written into the SQL text.
            check(field);
            sbr.append(field + " " + ("ASC".equalsIgnoreCase(type) ? "ASC" : "DESC") + ",");
        }
        // No SORT term gives no order by at all.
        if (sbr.length() == " order by ".length()) {
            return "";
        }
        // Removes the trailing comma left by the last term.
        sbr.deleteCharAt(sbr.length() - 1);
        return sbr.toString();
    }


    /**
     * Term format is prefix_field_type_condition=value. For example, QA_USER_NAME_S_LK=tom gives
     * field USER_NAME, type S and condition LK, producing the fragment ' and  USER_NAME  like ? '
     * and the value %tom%.
     */
    private static QueryParamRes parseMatchParam(String param) {
        QueryParamRes paramRes = new QueryParamRes();
        String[] split = param.split("=");
        // An empty value (A= splits to one part) or a value that holds '=' (A=b=c splits to three)
        // does not give exactly two parts, and throws.
        if (split.length != 2) {
            throw new RuntimeException("参数描述异常！");
        }
        String exp = split[0];
        String val = split[1];
        //参数表达式分解
        List<String> exps = new ArrayList<>(Arrays.asList(exp.split("_")));
        int size = exps.size();
        String connect = "";
        //0-1 第一个关联关系
        if ("Q".equals(exps.get(0)) || "QA".equals(exps.get(0))) {
            connect = " and ";
        } else if ("QOR".equals(exps.get(0))) {
            connect = " or ";
        }
        String fieldType = exps.get(size - 2);
        String condition = exps.get(size - 1);
        // The last element is removed first, so size-2 is then the last index and still points at
        // the type.
        exps.remove(size - 1);
        exps.remove(size - 2);
        exps.remove(0); //去掉表达式的前缀部分： Q
        String field = String.join("_", exps);
        check(field);
        String where = connect + " " + field + " " + getCondition(condition, val);
        List<Object> vals = getVal(val, fieldType, condition);
        paramRes.setWhere(where);
        paramRes.setValue(vals);
        return paramRes;
    }


    /**
     * 复合匹配条件
     * key形式如：#2
     *
     * @param param    表达式
     * @param cacheMap 表达式匹配缓存
     * @return
     */
    private static QueryParamRes parseComplexMatchParam(String param, Map<String, String> cacheMap) {
        // Returns null for an absent key; both callers pass only keys already found in the map.
        if (!cacheMap.containsKey(param)) {
            return null;
        }
        //构成出sql格式值
        String filterParam = cacheMap.get(param);
        // A term that is itself a key recurses, so a nested group becomes a bracketed clause
        // inside this one.
        String[] paramPairs = filterParam.split(";");
        QueryParamRes queryParamRes = null;
        String where = ""; //"and( or ( id > ? and id < ? ) or ...)"   //通过or条件串联并集查询
        List<Object> objs = new ArrayList<>();
        for (int i = 0; i < paramPairs.length; i++) {
            String subMatchParam = paramPairs[i];
            if (StrUtil.isBlank(subMatchParam)) {
                continue;
            }
            if (cacheMap.containsKey(subMatchParam)) {
                queryParamRes = parseComplexMatchParam(subMatchParam, cacheMap);
            } else {
                queryParamRes = parseMatchParam(subMatchParam);
            }
            where += queryParamRes.getWhere();
            objs.addAll(queryParamRes.getValue());
        }
        where = where.startsWith(" and") ? where.replaceFirst("and", "and (") : where.replaceFirst("or", "or (");
        // Reuses the last sub-term's result object and overwrites its where and values with those
        // of the group.
        queryParamRes.setWhere(where + ")");
        queryParamRes.setValue(objs);
        return queryParamRes;
    }

    /**
     * Examples: BTW with type N and 1,10 gives [1.0, 10.0]; LK with type S and tom gives [%tom%].
     * A list result is flattened, so one placeholder gets one value.
     */
    private static List<Object> getVal(String val, String fieldType, String condition) {
        List<Object> list = new ArrayList<>();
        // Conditions are read in any case, as getCondition does.
        condition = condition.toUpperCase();
        // Returns a split list for IN, NOTIN and BTW and null otherwise, so a single value falls
        // back to the raw text when it is converted.
        Object obj = compareCondition(condition, val);
        // Wildcards are added only for type S; a like condition with any other type converts the
        // raw value.
        if (fieldType.equals("S")) { //like
            if ("LK".equals(condition)) {
                obj = "%" + val + "%";
            } else if ("LFK".equals(condition)) {
                obj = val + "%";
            } else if ("RHK".equals(condition)) {
                obj = "%" + val;
            }
        }
        obj = typeConversion(obj != null ? obj : val, fieldType);

        if (obj instanceof List) {
            list.addAll((List<Object>) obj);
        } else {
            list.add(obj);
        }
        return list;
    }

    /**
     * Types D, DT and N are converted, and every list element is converted the same way. Any other
     * type letter, such as S, is left as text. Non-numeric text for N throws
     * NumberFormatException.
     */
    private static Object typeConversion(Object obj, String fieldType) {
        Object objs = obj;
        if (obj instanceof List) {
            if (fieldType.equals("D")) {
                objs = ((List<Object>) obj).stream().map(m -> getDate(m.toString(), "yyyy-MM-dd")).collect(Collectors.toList());
            } else if (fieldType.equals("DT")) {
                objs = ((List<Object>) obj).stream().map(m -> getDate(m.toString(), "yyyy-MM-dd HH:mm:ss")).collect(Collectors.toList());
            } else if (fieldType.equals("N")) {
                objs = ((List<Object>) obj).stream().map(m -> Double.valueOf(m.toString())).collect(Collectors.toList());
            }
        } else {
            if (fieldType.equals("D")) {
                objs = getDate(obj.toString(), "yyyy-MM-dd");
            } else if (fieldType.equals("DT")) {
                objs = getDate(obj.toString(), "yyyy-MM-dd HH:mm:ss");
            } else if (fieldType.equals("N")) {
                objs = Double.valueOf(obj.toString());
            }
        }
        return objs;
    }

    private static Object compareCondition(String condition, String val) {
        Object obj = null;
        switch (condition) {
            case "IN":
            case "NOTIN":
            case "BTW":
                // Example: 10003,20001,30001 gives three strings, one for each placeholder that
                // getCondition makes from the same split.
                List<String> asList = Arrays.asList(val.split(","));
                obj = asList;
                break;
        }
        return obj;
    }


    /**
     * True when at least one group with non-parenthesis content exists; a lone '(' or an empty
     * '()' does not count.
     */
    private static boolean isComplex(String matchParam) {
        //创建正则表达式
        String regex = "\\([^\\(\\)]+\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(matchParam);
        return matcher.find() ? true : false;
    }


    //对应的查询条件
    private static String getCondition(String condition, String val) {
        String res = "";
        condition = condition.toUpperCase();
        switch (condition) {
            case "EQ":
                res = " = ? ";
                break;
            case "NE":
                res = " != ? ";
                break;
            case "LT":
                res = " < ? ";
                break;
            case "GT":
                res = " > ? ";
                break;
            case "LE":
                res = " <= ? ";
                break;
            case "GE":
                res = " >= ? ";
                break;
            case "IN":
                String inIndex = getIndex(val.split(",").length);
                res = " in (" + inIndex + ") ";
                break;
            case "NOTIN":
                String notinIndex = getIndex(val.split(",").length);
                res = " not in (" + notinIndex + ") ";
                break;
            case "BTW":
                res = " between ? and ? ";
                break;
            case "LK":
            case "LFK":
            case "RHK":
                res = " like ? ";
                break;
            default:
                throw new RuntimeException("当前不支持【" + condition + "】");
        }
        return res;
    }

    /**
     * Builds n comma-separated placeholders; 3 gives ?,?,?, and 0 or 1 both give a single ?.
     */
    private static String getIndex(int index) {
        String res = "?";
        while (index > 1) {
            res += ",?";
            index--;
        }
        return res;
    }


    /**
     * Creates a new formatter on each call, so no formatter instance is shared between callers; a
     * parse failure is rethrown unchecked with its cause.
     */
    private static Date getDate(String val, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date parse = null;
        try {
            parse = sdf.parse(val);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage(),e);
        }
        return parse;
    }


    //校验字段名，防止注入
    private static void check(String field) {
        if (field.contains(" ")) {
            throw new RuntimeException("字段中不允许出现空字符！");
        }
        if (!FIELD_PATTERN.matcher(field).matches()) {
            throw new RuntimeException("字段名不合法,请检查【" + field + "】！");
        }
    }

    /**
     * Static fields are set when the class loads, before any static method runs, so placing this
     * after check has no effect.
     */
    private static final Pattern FIELD_PATTERN =
            Pattern.compile("\\w+(\\.\\w+)*", Pattern.UNICODE_CHARACTER_CLASS);

}
