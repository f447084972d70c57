/*
 * Builds and runs SQL through JdbcTemplate against tables described by ModelFields metadata:
 * insert, update, delete, paged and single-row queries, and grouped aggregates, plus a few updates
 * on fixed project tables. The field list comes from ModelFieldsService, or from ModelGroupService
 * when a group code is given. Each field's type string goes through FieldTypeEnum to pick a
 * placeholder form (plain ?, st_GeomFromText or to_timestamp) and to convert the incoming value in
 * fieldTypeChange. Queries can be pointed at a view SQL stored on ModelObjectinfo, wrapped in a
 * WITH clause under the table's own name. checkFHKProject chains updateModel, findObject and
 * saveModel inside one transaction.
 */
package com.garralin.base.metadata.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.base.metadata.constant.FieldTypeEnum;
import com.garralin.base.metadata.dao.IModelMapFieldDao;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.metadata.vo.Gather;
import com.garralin.base.metadata.vo.ModelCheckResult;
import com.google.common.base.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
@Data
public class ModelManageService {
    /**
     * 日志记录
     */
    public static Logger logger = LoggerFactory.getLogger(ModelGroupService.class);

    /**
     * 自定义sql语句参数 {where} 代表sql中where 条件位置
     */
    private final static String PARAM_WHERE = "{where}";

    /**
     * 自定义sql语句参数 {order  by} 代表sql中排序字段接入
     */
    private final static String PARAM_SORT = "{order by}";

    /**
     * Runs every statement in this class; values are bound positionally in the order the builders
     * collect them.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Source of field metadata per table: full field list, primary field, geometry field and bare
     * field names.
     */
    @Autowired
    ModelFieldsService modelFieldsService;

    /**
     * Supplies the subset of a table's fields that belongs to a group code; used whenever a
     * non-blank group code is passed.
     */
    @Autowired
    ModelGroupService modelGroupService;

    /**
     * Supplies the per-table record whose view SQL, when not blank, replaces the physical table in
     * queries and counts.
     */
    @Autowired
    ModelObjectinfoService modelObjectinfoService;

    @Autowired
    IModelMapFieldDao iModelMapFieldDao;

    /**
     * 保存
     *
     * @param map
     * @param tableName
     * @return
     * @throws Exception
     */
    public Object saveModel(Map<String, Object> map, String tableName, String userId, boolean check) throws Exception {
        // Passes a null field list, so the overload loads the table's fields from metadata.
        return saveModel(map, tableName, null, userId, check);
    }

    /**
     * 保存
     *
     * @param map
     * @param tableName
     * @return
     * @throws Exception
     */
    public Object saveModel(Map<String, Object> map, String tableName, List<ModelFields> list, String userId, boolean check) throws Exception {
        // Only fields listed in the metadata are considered, and the column list, placeholder list
        // and value list are filled in the same loop so they stay aligned position by position.
        StringBuilder sql = new StringBuilder("insert into ");
        sql.append(tableName);
        sql.append(" (");
        // A caller-supplied list is used as given; it must include the primary field for the
        // returned id to be filled.
        if (list == null || list.size() == 0)
            list = modelFieldsService.findByTableName(tableName);
        // Validation runs before any SQL is built; a failure surfaces as a RuntimeException, which
        // rolls back the surrounding transaction.
        if (check) {
            //入库校验
            ModelCheckResult checkResult = checkValid(tableName, map, list);
            if (!checkResult.isValid()) {
                throw new RuntimeException(checkResult.getMsg());
            }
        }
        List<String> names = new ArrayList<>();
        List<String> vals = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        Object id = null;
        Object obj = null;
        // The loop walks metadata, not the map, so map keys that match no field name are silently
        // left out of the insert.
        for (ModelFields f : list) {
            // Reset per field so a field that is skipped does not pass the previous field's value
            // on to id.
            obj = null;
            if (map.containsKey(f.getFieldName())) {
                names.add(f.getFieldName());
                // FieldTypeEnum.valueOf throws IllegalArgumentException for a type string with no
                // matching constant. Geometry values are bound as text and turned into geometry by
                // the database through st_GeomFromText with the fixed second argument.
                if (FieldTypeEnum.valueOf(f.getFieldType().toUpperCase()).equals(FieldTypeEnum.GEOMETRY)) {
                    vals.add("st_GeomFromText(?,4490)");
                } else {
                    vals.add("?");
                }
                // An empty primary key value comes back from fieldTypeChange as a random UUID, so
                // the row gets a generated key and that key is returned.
                obj = fieldTypeChange(f, map.get(f.getFieldName()));
                values.add(obj);
            } else if (StringUtils.isNotBlank(f.getDefaultValue()) && 1 == f.getIsMust()) {
                names.add(f.getFieldName());
                vals.add("?");
                obj = getFieldsDefaultValue(f, userId);
                values.add(obj);
            }
            // id takes whatever was bound for the primary field; if that field was neither in the
            // map nor defaulted, id stays null.
            if (1 == f.getIsPrimary()) {
                id = obj;
            }
        }
        //执行更新
        sql.append(StringUtils.join(names, ","));
        sql.append(") values (");
        sql.append(StringUtils.join(vals, ","));
        sql.append(")");
        // One insert, with the bound values in the same order as the column names.
        jdbcTemplate.update(sql.toString(), values.toArray());
        logger.info("insert data:" + sql.toString() + " data[]:" + values.toArray());
        // The returned id may be a String, a number or a java.util.UUID object, depending on how
        // the key value was produced.
        return id;
    }


    /**
     * 入库校验，校验不通过事务回滚默认走前端事务回滚runtime异常
     *
     * @param tableName 表名称
     * @param map       参数
     * @param list      模型字段
     * @return
     */
    public ModelCheckResult checkValid(String tableName, Map<String, Object> map, List<ModelFields> list) {
        // Starts as valid and returns on the first failing rule, so the message describes exactly
        // one problem even though it is built by concatenation.
        ModelCheckResult checkResult = new ModelCheckResult();
        checkResult.setValid(true);
        checkResult.setData(map);
        String checkMsg = "";
        // Names the record in error messages: the first unique field, or the first field when none
        // is unique. The field list must be non-empty, otherwise get(0) throws.
        ModelFields uniqueField = getUniqueField(list);
        //字段校验 校验必备字段 校验必填字段
        for (ModelFields field : list) {
            // Checks key presence only; a key present with a null value passes here and is caught
            // by the emptiness check below.
            if (field.getIsMust() != null && 1 == field.getIsMust() && !map.containsKey(field.getFieldName())) {
                checkResult.setValid(false);
                checkMsg += String.format("入库记录【%s:%s】,缺少必备字段【%s】\r\n", uniqueField.getFieldName(), map.get(uniqueField.getFieldName()), field.getFieldName());
                checkResult.setMsg(checkMsg);
                return checkResult;
            }
            // 空值校验 nullable  0:不为空
            if ((field.getIsPrimary() != null && 1 == field.getIsPrimary()) ||
                    (field.getNullable() != null && 0 == field.getNullable()) ||
                    (field.getUnique() != null && 1 == field.getUnique())) {
                // Primary, non-nullable (nullable 0) and unique fields must hold a value;
                // ObjectUtil.isEmpty rejects null and the empty string.
                if (ObjectUtil.isEmpty(map.get(field.getFieldName()))) {
                    checkResult.setValid(false);
                    checkMsg += String.format("入库记录【%s:%s】,必填字段【%s】为空\r\n", uniqueField.getFieldName(), map.get(uniqueField.getFieldName()), field.getFieldName());
                    checkResult.setMsg(checkMsg);
                    return checkResult;
                }
            }
            // 校验重复值
            if (field.getUnique() != null && 1 == field.getUnique()) {
                // Counts existing rows that already hold this value; the value is bound, while
                // table and column names are formatted into the text. Any count above zero fails
                // the record.
                String sql1 = String.format("select count(1) from %s  where  %s=?", tableName, field.getFieldName());
                Integer count = jdbcTemplate.queryForObject(sql1, new Object[]{map.get(field.getFieldName())}, Integer.class);
                if (count > 0) {
                    checkResult.setValid(false);
                    checkMsg += String.format("入库记录【%s:%s】,字段【%s】违反了唯一性要求：%s", uniqueField.getFieldName(), map.get(uniqueField.getFieldName()), field.getFieldName(), map.get(field.getFieldName()));
                    checkResult.setMsg(checkMsg);
                    return checkResult;
                }
            }
        }
        // On success the message is the empty string.
        checkResult.setMsg(checkMsg);
        return checkResult;
    }

    /**
     * Example: fields [a, b(unique 1), c(unique 1)] yields b; fields with no unique flag yield the
     * first field.
     */
    private ModelFields getUniqueField(List<ModelFields> list) {
        ModelFields modelFields = list.stream().filter(f -> f.getUnique() != null && 1 == f.getUnique()).findFirst().orElse(null);
        if (modelFields == null) return list.get(0);
        return modelFields;
    }

    /**
     * 只更新状态为已处理
     *
     * @param id
     */
    public void updateZBKState(Long id) {
        // Marks one tb_project_gdbh_cbbcgd_zbk row as history. The id is concatenated, and a null
        // id produces "f_sid = null", which matches no row in SQL.
        String SQL = "UPDATE tb_project_gdbh_cbbcgd_zbk SET f_ishistory=1 WHERE f_sid = " + id;
        jdbcTemplate.update(SQL);
    }


    /**
     * 更新
     *
     * @param map
     * @param tableName
     * @param whereClause
     * @return
     * @throws Exception
     */
    public int update(Map<String, Object> map, String tableName, String whereClause, Object[] v) throws Exception {
        // SET entries come only from map keys that match metadata fields. The caller's whereClause
        // is appended as-is, and its placeholders are bound from v after the SET values, so v must
        // be non-null and match the number of ? in whereClause.
        StringBuilder sqlbf = new StringBuilder("UPDATE ");
        sqlbf.append(tableName);
        sqlbf.append(" SET ");

        List<ModelFields> list = modelFieldsService.findByTableName(tableName);
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<Object>();
        for (ModelFields f : list) {
            if (map.containsKey(f.getFieldName())) {
                // Same type dispatch as the insert path, except that date and timestamp columns go
                // through to_timestamp with the fixed pattern.
                if (FieldTypeEnum.valueOf(f.getFieldType().toUpperCase()).equals(FieldTypeEnum.GEOMETRY)) {
                    names.add(f.getFieldName() + "=st_GeomFromText(?,4490)");
                } else if (0 == "date".compareTo(f.getFieldType().toLowerCase()) ||
                        0 == "timestamp".compareTo(f.getFieldType().toLowerCase())) {
                    names.add(f.getFieldName() + "=to_timestamp(?,'yyyy-MM-dd hh24:mi:ss')");
                } else {
                    names.add(f.getFieldName() + "=?");

                }
                values.add(fieldTypeChange(f, map.get(f.getFieldName())));
            }
        }

        sqlbf.append(StringUtils.join(names, ", "));
        sqlbf.append(" WHERE ");
        sqlbf.append(whereClause);

        // Bound-value order: SET values first, then the where values. For example, SET a=?, b=?
        // WHERE id=? binds [a, b, id].
        values.addAll(Arrays.stream(v).collect(Collectors.toList()));
        logger.info("update data:" + sqlbf.toString() + " data[]:" + values.toArray());
        // Returns the number of rows the update touched.
        return jdbcTemplate.update(sqlbf.toString(), values.toArray());
    }


    /**
     * 更新 根据主键
     *
     * @param map
     * @param list
     * @param tableName
     * @return
     * @throws Exception
     */
    public Object updateModel(Map<String, Object> map, List<ModelFields> list, String tableName) throws Exception {
        // The primary field is moved out of SET and into WHERE, so the key itself is never
        // rewritten.
        StringBuilder sqlbf = new StringBuilder("UPDATE ");
        sqlbf.append(tableName);
        sqlbf.append(" SET ");

        // An empty or null list is replaced by the full metadata for the table.
        if (list == null || list.size() == 0)
            list = modelFieldsService.findByTableName(tableName);
        String key = "";
        String value = "";
        ModelFields keyField = null;
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<Object>();
        for (ModelFields f : list) {
            if (map.containsKey(f.getFieldName())) {
                // Requires isPrimary to be non-null on each matched field, since it is unboxed for
                // the comparison. The key is kept as a string and converted back to its column
                // type below; for example, an INT8 key 42 becomes "42" and then 42L.
                if (1 == f.getIsPrimary()) {
                    key = f.getFieldName();
                    keyField = f;
                    if (map.get(f.getFieldName()) != null)
                        value = map.get(f.getFieldName()).toString();
                } else {

                    if (FieldTypeEnum.valueOf(f.getFieldType().toUpperCase()).equals(FieldTypeEnum.GEOMETRY)) {
                        names.add(f.getFieldName() + "=st_GeomFromText(?,4490)");
                    } else if (0 == "date".compareTo(f.getFieldType().toLowerCase()) ||
                            0 == "timestamp".compareTo(f.getFieldType().toLowerCase())) {
                        names.add(f.getFieldName() + "=to_timestamp(?,'yyyy-MM-dd hh24:mi:ss')");
                    } else {
                        names.add(f.getFieldName() + "=?");

                    }
                    values.add(fieldTypeChange(f, map.get(f.getFieldName())));
                }
            }
        }
        sqlbf.append(StringUtils.join(names, ", "));
        sqlbf.append(" WHERE ");
        sqlbf.append(key);
        sqlbf.append("=?");
        // A missing or blank key value skips the update and throws, which rolls back the
        // transaction; on success the key's string form is returned.
        if (StringUtils.isNotBlank(value)) {
            values.add(fieldTypeChange(keyField, value));
            jdbcTemplate.update(sqlbf.toString(), values.toArray());
            logger.info("update data:" + sqlbf.toString() + " data[]:" + values.toArray());
            return value;
        }
        throw new Exception("主键不能为空");
    }


    /**
     * 更新 根据主键
     *
     * @param map
     * @param tableName
     * @return
     * @throws Exception
     */
    public Object updateModel(Map<String, Object> map, String tableName) throws Exception {
        // Loads the field list from metadata through the list overload.
        return updateModel(map, null, tableName);
    }


    /**
     * 通告库复核审核 批量审核项目
     *
     * @param ids
     * @param state    0：待审核  1：待复核   2:已复核
     * @param remark
     * @param userName
     */
    @Transactional(rollbackFor = Exception.class)
    public void batchCheckJHKProject(List<String> ids, Integer state, String remark, String userName) {
        // Sets check state, user, remark and time on every tb_project_gdbh_cbbcgd_jhk row whose
        // f_id is in ids. User, remark and ids are bound; state and time are written into the
        // text.
        StringBuilder sql = new StringBuilder("update tb_project_gdbh_cbbcgd_jhk set ");
        List<Object> args = new ArrayList<>();
        sql.append("f_check_state=").append(state).append(",");
        sql.append("f_check_user_name=?,");
        args.add(userName);
        sql.append("f_check_remark=?,");
        args.add(remark);
        // The timestamp is taken at call time and formatted in the JVM's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        sql.append("f_check_time='").append(df.format(new Date())).append("'");
        // 每个id一个占位符
        List<String> marks = new ArrayList<>();
        if (ids != null) {
            for (String one : ids) {
                marks.add("?");
                args.add(one);
            }
        }
        // Null or empty ids produce in (''), which matches only rows whose f_id is the empty
        // string, so the statement stays valid.
        sql.append(" where f_id in (").append(marks.isEmpty() ? "''" : StringUtils.join(marks, ",")).append(")");
        jdbcTemplate.update(sql.toString(), args.toArray());
    }

    /**
     * 更新 process_id
     *
     * @param tableName
     * @param id
     * @param processId
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateProcessId(String tableName, String id, String processId, Integer checkState, Integer state) {
        // Each update runs only if the table's metadata lists the column, so tables without a
        // given column are skipped rather than failing. Up to three separate statements run; a
        // null checkState or state skips its update.
        try {
            List<String> fields = modelFieldsService.findFieldNameByTableName(tableName);
            if (fields != null) {
                if (fields.contains("f_process_id")) {
                    StringBuilder sqlbf = new StringBuilder("UPDATE ");
                    sqlbf.append(tableName);
                    sqlbf.append(" SET f_process_id=?");
                    sqlbf.append(" WHERE f_id=?");
                    // processId and id are bound in that order to f_process_id and f_id.
                    int count = jdbcTemplate.update(sqlbf.toString(), new String[]{processId, id});
                    System.out.println(count);
                }
                if (fields.contains("f_check_state") && checkState != null) {
                    // checkState is an Integer and is concatenated into the text; only id is
                    // bound.
                    String sql = "update " + tableName + " set f_check_state=" + checkState + "  where f_id=?";
                    jdbcTemplate.update(sql, new String[]{id});
                }
                if (fields.contains("f_state") && state != null) {
                    String sql = "update " + tableName + " set f_state=" + state + "  where f_id=?";
                    jdbcTemplate.update(sql, new String[]{id});
                }
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据字段类型转换返回obj
     *
     * @param field
     * @param object
     * @return
     */
    public Object fieldTypeChange(ModelFields field, Object object) throws Exception {
        // Null, empty or whitespace-only input gives null, except for a primary field, which gets
        // a random UUID object. isPrimary must be non-null for this check.
        Object obj = null;
        if (object == null || !StringUtils.isNotBlank(object.toString())) {
            if (1 == field.getIsPrimary()) {
                obj = UUID.randomUUID();
            }
        } else {
            // Conversions by type: VARCHAR, TEXT and GEOMETRY become strings; INT2 and INT4 go
            // through toInt; INT8 "12" becomes 12L; NUMERIC "3.5" becomes 3.5d; DATE and TIMESTAMP
            // go through obj2Date. A non-numeric string throws NumberFormatException.
            switch (FieldTypeEnum.valueOf(field.getFieldType().toUpperCase())) {
                case VARCHAR:
                    obj = object.toString();
                    break;
                case TEXT:
                    obj = object.toString();
                    break;
                case INT2:
                    obj = toInt(object);
                    break;
                case INT4:
                    obj = toInt(object);
                    break;
                case INT8:
                    obj = Long.parseLong(object.toString());
                    break;
                case NUMERIC:
                    obj = Double.parseDouble(object.toString());
                    break;
                case TIMESTAMP:
                    obj = obj2Date(object);
                    break;
                case DATE:
                    obj = obj2Date(object);
                    break;
                case GEOMETRY:
                    obj = object.toString();
                    break;
                // Any other enum constant is rejected; a type string with no constant at all has
                // already failed inside valueOf.
                default:
                    throw new Exception("没有该类型：" + field.getFieldType());
            }
        }
        return obj;
    }

    /**
     * A Long or an all-digit string is taken as milliseconds since the epoch. A string containing
     * '-' or '/' is parsed with the matching pattern, switching to the 'T' form with milliseconds
     * and an X zone when it contains 'T'. Anything else goes to the Date(String) constructor.
     * Parse failures propagate to the caller.
     */
    private Date obj2Date(Object obj) throws ParseException {
        Date date = null;
        try {
            // An Integer also takes this branch, because its string form is all digits. A negative
            // number such as "-5" contains '-' and falls through to the pattern parse instead.
            if (obj instanceof Long || isNumeric(obj.toString())) {
                date = new Date(Long.parseLong(obj.toString()));
            } else {
                if (obj.toString().contains("-")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String text = obj.toString();
                    if (text.contains("T")) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
                    }
                    date = sdf.parse(text);
                } else if (obj.toString().contains("/")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String text = obj.toString();
                    if (text.contains("T")) {
                        sdf = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss.SSSX");
                    }
                    date = sdf.parse(text);
                } else {
                    date = new Date(obj.toString());
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return date;
    }

    public static boolean isNumeric(String str) {

        // The star quantifier matches any run of ASCII digits, including the empty string: "123"
        // and "" give true, while "1.5", "-1" and "12a" give false.
        Pattern pattern = Pattern.compile("[0-9]*");

        return pattern.matcher(str).matches();

    }

    /**
     * 根据字段类型转换返回obj
     *
     * @param field
     * @return
     */
    public Object getFieldsDefaultValue(ModelFields field, String userId) throws Exception {
        // Resolves a field's configured default into a bound value. saveModel calls it only for
        // must fields whose default is not blank.
        Object obj = null;
        switch (FieldTypeEnum.valueOf(field.getFieldType().toUpperCase())) {
            case VARCHAR:
                // VARCHAR recognises two keywords: currentUser becomes userId and uuid becomes a
                // random UUID object. Any other default is bound as the literal text.
                if ("currentUser".equals(field.getDefaultValue())) {
                    obj = userId;
                } else if ("uuid".equals(field.getDefaultValue())) {
                    obj = UUID.randomUUID();
                } else {
                    obj = field.getDefaultValue();
                }
                break;
            // Numeric defaults are parsed from the text; for example, INT4 default "0" becomes 0,
            // and a non-numeric default throws NumberFormatException.
            case INT2:
                if (field.getDefaultValue() != null) {
                    obj = Integer.parseInt(field.getDefaultValue());
                }
                break;
            case INT4:
                if (field.getDefaultValue() != null) {
                    obj = Integer.parseInt(field.getDefaultValue());
                }
                break;
            case NUMERIC:
                if (field.getDefaultValue() != null) {
                    obj = Double.parseDouble(field.getDefaultValue());
                }
                break;
            // Only the currentTime keyword produces a value, the current instant; any other
            // TIMESTAMP or DATE default yields null.
            case TIMESTAMP:
                if ("currentTime".equals(field.getDefaultValue())) {
                    obj = new Date();
                }
                break;
            case DATE:
                if ("currentTime".equals(field.getDefaultValue())) {
                    obj = new Date();
                }
                break;
            // Types without a case here, such as INT8, TEXT or GEOMETRY, throw, which aborts the
            // insert.
            default:
                throw new Exception("没有该类型：" + field.getFieldType());
        }
        return obj;
    }

    /**
     * 查询
     *
     * @param tableName
     * @param groupCode
     * @param sort      "order by f_name asc"
     * @return
     */
    public Page<Map<String, Object>> findPageList(String tableName, String groupCode, String where, Object[] values, String sort, int size, int page) {
        // The count and the rows are two queries that share the same where and values, so both see
        // the same filter, view SQL included. Pages are 1-based: size 20 and page 3 read OFFSET 40
        // and report page index 2. PageRequest.of rejects a page below 1 with
        // IllegalArgumentException.
        Long number = countAll(tableName, where, values);
        List<Map<String, Object>> list = findListPage(tableName, groupCode, where, values, sort, size, page);
        return new PageImpl<>(list, PageRequest.of(page - 1, size), number);
    }


    /**
     * 查询
     *
     * @param tableName
     * @param groupCode
     * @param sort      "order by f_name asc"
     * @return
     */
    public Page<Map<String, Object>> findPageList(String tableName, String groupCode, String where, String sort, int size, int page) {
        // Supplies an empty bound-value array, so where must carry no placeholders.
        return findPageList(tableName, groupCode, where, new Object[0], sort, size, page);
    }


    /**
     * 计算总数
     *
     * @param tableName
     * @param where
     * @return
     */
    public Long countAll(String tableName, String where, Object[] values) {
        // The where fragment is trimmed and prefixed with " and " unless it already starts with
        // "and" or "AND". For example, "f_state=?" becomes " and f_state=?".
        String sql = " select count(*) from " + tableName + " where 1=1 ";
        if (StringUtils.isNotEmpty(where)) {
            where = where.trim();
            if (!where.startsWith("and") && !where.startsWith("AND")) {
                where = " and " + where;
            }
        }
        ModelObjectinfo objectinfo = modelObjectinfoService.findByTableName(tableName);
        // With a view SQL, the {where} marker receives the conditions and {order by} is removed,
        // since ordering does not affect a count. The view is then named after the table in a WITH
        // clause, so the outer count reads the view instead of the physical table.
        if (objectinfo != null && !StrUtil.isBlank(objectinfo.getViewSql())) {
            String viewSql = objectinfo.getViewSql();
            viewSql = viewSql.replace(PARAM_WHERE, " where 1=1 " + where);
            viewSql = viewSql.replace(PARAM_SORT, "");
            String subQuery = String.format(" with %s as (%s) ", tableName, viewSql);
            sql = subQuery + sql;
        } else {
            // Without a view, the conditions are appended after "where 1=1".
            sql += where;
        }
        return jdbcTemplate.queryForObject(sql, values, Long.class);
    }


    /**
     * 计算tb_model_fields对应数据总数
     *
     * @param tableName
     * @return
     */
    public Long countModelFeildsAll(String tableName) {
        // Counts metadata rows in tb_model_fields for a table; the table name is bound, not
        // concatenated.
        String sql = " select count(*) from tb_model_fields  where f_tablename=?";
        return jdbcTemplate.queryForObject(sql, Long.class, tableName);
    }


    /**
     * 普通sql列表查询数据
     *
     * @param tableName
     * @param fields    模型字段
     * @param where     查询条件
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, List<ModelFields> fields, String where, Object[] values, String sort) {
        // Plain variant: no view SQL and no paging. sort is appended raw after the conditions, so
        // it must include the order by keyword, as in "order by f_name asc".
        String sql = getQueryFields(tableName, fields);
        if (StringUtils.isNotEmpty(where)) {
            where = where.trim();
            if (!where.startsWith("and") && !where.startsWith("AND")) {
                where = " and " + where;
            }
        }
        //返回对应数据
        List<Map<String, Object>> objList = jdbcTemplate.queryForList(sql + where + sort, values);
        logger.info("query list:" + sql + where + sort);
        return objList;
    }

    /**
     * 普通sql列表查询数据
     *
     * @param tableName
     * @param groupCode
     * @param where
     * @param values
     * @param sort
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, String groupCode, String where, Object[] values, String sort) {
        // Passing -1 for size and page disables LIMIT and OFFSET.
        return findListPage(tableName, groupCode, where, values, sort, -1, -1);
    }

    /**
     * @param tableName
     * @param groupCode
     * @param where
     * @param values
     * @param sort
     * @param size      分页大小
     * @param page      当前第几页
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, String groupCode, String where, Object[] values, String sort, int size, int page) {
        // A non-blank group code narrows the selected columns to that group's fields; otherwise
        // every metadata field is selected.
        List<ModelFields> list;
        if (StringUtils.isNotBlank(groupCode)) {
            list = modelGroupService.findModelFields(tableName, groupCode);
        } else {
            list = modelFieldsService.findByTableName(tableName);
        }
        return findListPage(tableName, list, where, values, sort, size, page);
    }

    /**
     * @param tableName
     * @param modelFields 需要查询的字段
     * @param where
     * @param values
     * @param sort
     * @param size        分页大小
     * @param page        当前第几页
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, List<ModelFields> modelFields, String where, Object[] values, String sort, int size, int page) {
        // Main query builder that the other list and findOne variants reach; it uses the same
        // where normalisation as countAll.
        if (StringUtils.isNotEmpty(where)) {
            where = where.trim();
            if (!where.startsWith("and") && !where.startsWith("AND")) {
                where = " and " + where;
            }
        }
        String sql = getQueryFields(tableName, modelFields);
        ModelObjectinfo objectinfo = modelObjectinfoService.findByTableName(tableName);
        // With a view SQL, both where and sort are placed inside the view at their markers, and
        // the outer select carries no ORDER BY of its own.
        if (objectinfo != null && !StrUtil.isBlank(objectinfo.getViewSql())) {
            String viewSql = objectinfo.getViewSql();
            //视图添加where
            viewSql = viewSql.replace(PARAM_WHERE, " where 1=1 " + where);
            //视图添加sort
            viewSql = viewSql.replace(PARAM_SORT, sort);
            String subQuery = String.format(" with %s as (%s) ", tableName, viewSql);
            sql = subQuery + sql;
        } else {
            sql += where + sort;
        }

        List<Map<String, Object>> objList = null;
        // Paging applies only when size is positive. For example, size 10 and page 2 append "LIMIT
        // 10 OFFSET 10".
        if (size > 0 && page > -1) {
            //分页参数
            objList = jdbcTemplate.queryForList(sql + " LIMIT " + size + " OFFSET " + (page - 1) * size, values);
            logger.info("query list:" + sql + " LIMIT " + size + " OFFSET " + (page - 1) * size);
        } else {
            //返回对应数据
            objList = jdbcTemplate.queryForList(sql, values);
            logger.info("query list:" + sql);
        }


        return objList;
    }


    /**
     * 查询
     *
     * @param tableName
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, String groupCode, String where, String sort, int size, int page) {
        // Supplies no bound values, so where must be literal.
        return findListPage(tableName, groupCode, where, new Object[0], sort, size, page);
    }

    /**
     * 查询
     *
     * @param tableName
     * @param groupCode
     * @return
     */
    public List<Map<String, Object>> findListPage(String tableName, String groupCode, int size, int page) {
        // No filter, no sort and no bound values; only paging is applied.
        return findListPage(tableName, groupCode, "", new Object[0], "", size, page);
    }

    /**
     * 查询
     *
     * @param tableName
     * @param groupCode
     * @return
     */
    public List<Map<String, Object>> findListPage2(String tableName, String groupCode, String where, int size, int page) {
        // Same as the paged variant with an empty sort and no bound values.
        return findListPage(tableName, groupCode, where, new Object[0], "", size, page);
    }


    /**
     * 查询
     *
     * @param tableName
     * @param where
     * @return
     */
    public List<Map<String, Object>> findFieldList(String tableName, String where, String... fields) {
        // Selects the named columns without metadata or view handling. where is appended after
        // "where 1=1", so it must start with "and" or be empty.
        String sql = getQueryAllFields(tableName, fields);
        return jdbcTemplate.queryForList(sql + where);
    }

    /**
     * 查询列表
     *
     * @param sql
     * @param args
     * @return
     */
    public List<Map<String, Object>> findList(String sql, Object[] args) {
        // Runs caller-written SQL with positional arguments, unchanged.
        return jdbcTemplate.queryForList(sql, args);
    }

    /**
     * 查询
     *
     * @param tableName
     * @param groupCode
     * @param where     "and f_name like 'gw_%' and f_id='1231231'"
     * @return
     */
    public List<Map<String, Object>> findList(String tableName, String groupCode, String where) {
        // Unpaged and unsorted. A where without a leading "and" gets one added by the
        // normalisation in findListPage.
        return findListPage(tableName, groupCode, where, new Object[0], "", -1, -1);
    }

    /**
     * 查询一个对象
     *
     * @param tableName
     * @param groupCode
     * @param where
     * @return
     */
    public Map<String, Object> findOne(String tableName, String groupCode, String where, Object[] values) {
        // Returns null when nothing matches and throws when more than one row matches, so where
        // should select by a unique column.
        List<Map<String, Object>> list = findListPage(tableName, groupCode, where, values, "", -1, -1);
        if (list == null || list.size() == 0)
            return null;
        if (list.size() > 1)
            throw new RuntimeException("查询结果超过一个！");
        return list.get(0);
    }

    /**
     * 查询一个对象
     *
     * @param tableName
     * @param where
     * @return
     */
    public Map<String, Object> findOne(String tableName, String where, Object[] values) {
        return findOne(tableName, "", where, values);
    }


    /**
     * 查询一个对象 默认查询所有字段
     *
     * @param tableName
     * @param where
     * @return
     */
    public Map<String, Object> findOne(String tableName, String where) {
        // No bound values, so where must be literal.
        return findOne(tableName, where, new Object[0]);
    }


    /**
     * 查询列表并转换为对象
     *
     * @param tableName
     * @param groupCode
     * @param where
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> List<T> findList(String tableName, String groupCode, String where, Class<T> clazz) {
        // Each row's keys lose the "f_" prefix before bean mapping; for example, f_name maps to a
        // property named name. A geometry column arrives under the alias wkt and keeps that name.
        List<Map<String, Object>> list = findListPage(tableName, groupCode, where, "", -1, -1);
        return list.stream().map(m -> {
            Map<String, Object> map = removePrefix(m, "f_");
            return BeanUtil.mapToBean(map, clazz, true);
        }).collect(Collectors.toList());
    }

    /**
     * 查询对象
     *
     * @param tableName
     * @param id
     * @return
     */
    public Map<String, Object> findObject(String tableName, String id, String groupCode) {
        // Builds "field=?" from the table's primary field and binds id as a String. The table must
        // have a primary field in metadata, or mf is null and the next line throws.
        ModelFields mf = modelFieldsService.findByTableNamePrimary(tableName);
        String where = mf.getFieldName() + "=?";
        return findOne(tableName, groupCode, where, new Object[]{id});
    }

    /**
     * 计算Extent
     *
     * @param where
     * @return
     */
    public String calcObjExtent(String tableName, String where) {
        // Returns null when the table has no geometry field in metadata. Otherwise ST_Extent
        // aggregates the bounding box of the matching rows and is read as text; where is appended
        // raw after "and".
        ModelFields modelFields = modelFieldsService.findByTableNameGeometry(tableName);
        if (modelFields != null) {
            String fieldCode = modelFields.getFieldName();
            String sql = "SELECT ST_Extent(" + fieldCode + ")  FROM " + tableName + " where 1=1 ";
            if (!Strings.isNullOrEmpty(where)) {
                sql += "  and  " + where;
            }
            return jdbcTemplate.queryForObject(sql, String.class);
        }
        return null;
    }

    /**
     * 获取生成
     *
     * @param tableName
     * @param groupCode
     * @return
     */
    public AbstractMap.SimpleEntry<String[], String[]> getFieldsTitle(String tableName, String groupCode) {
        // Returns parallel arrays in metadata order: the key holds field names and the value holds
        // aliases, index for index, for the group's fields or for all fields.
        StringBuilder sb = new StringBuilder("select ");
        List<String> fields = new ArrayList<>();
        String[] templateTitleArray;
        String[] templateNameArray;
        if (StringUtils.isNotBlank(groupCode)) {
            List<ModelFields> list = modelGroupService.findModelFields(tableName, groupCode);
            templateTitleArray = new String[list.size()];  //标题
            templateNameArray = new String[list.size()]; //显示名
            for (int i = 0; i < list.size(); i++) {
                templateTitleArray[i] = list.get(i).getFieldName();
                templateNameArray[i] = list.get(i).getAlias();
            }
        } else {
            List<ModelFields> list = modelFieldsService.findByTableName(tableName);
            templateTitleArray = new String[list.size()];  //标题
            templateNameArray = new String[list.size()]; //显示名
            for (int i = 0; i < list.size(); i++) {
                templateTitleArray[i] = list.get(i).getFieldName();
                templateNameArray[i] = list.get(i).getAlias();
            }
        }
        return new AbstractMap.SimpleEntry<>(templateTitleArray, templateNameArray);
    }

    /**
     * 查询表所有字段
     *
     * @param tableName
     * @param fields
     * @return
     */
    private String getQueryAllFields(String tableName, String... fields) {
        // Base for findFieldList: the column names are joined as given, and the query ends in
        // "where 1=1" so callers add conditions starting with "and".
        StringBuilder sb = new StringBuilder("select ");
        sb.append(StringUtils.join(fields, ","));
        sb.append(" from ");
        sb.append(tableName);
        sb.append(" where 1=1 ");
        return sb.toString();
    }

    /**
     * 拼装sql
     *
     * @param tableName
     * @param list
     * @return
     */
    private String getQueryFields(String tableName, List<ModelFields> list) {
        // Geometry columns are selected as their text form under the alias wkt. A null or empty
        // field list falls back to select *. The trailing "where 1=1" lets each condition start
        // with "and".
        StringBuilder sb = new StringBuilder("select ");

        List<String> fields = new ArrayList<>();
        if (list != null) {
            for (ModelFields mf : list) {
                fields.add(getFieldSql(mf.getFieldName(), mf.getFieldType()));
            }
        }
        if (fields.size() > 0) {
            sb.append(StringUtils.join(fields, ","));
        } else {
            sb.append("*");
        }
        sb.append(" from ");
        sb.append(tableName);
        sb.append(" where 1=1 ");
        return sb.toString();
    }

    /**
     * 获取生成SQL
     *
     * @param tableName
     * @param groupCode
     * @return
     */
    private String getQueryFields(String tableName, String groupCode) {
        // Chooses fields the same way as findListPage, group code first, then builds the select.
        List<ModelFields> list;
        if (StringUtils.isNotBlank(groupCode)) {
            list = modelGroupService.findModelFields(tableName, groupCode);
        } else {
            list = modelFieldsService.findByTableName(tableName);
        }
        return getQueryFields(tableName, list);
    }

    /**
     * 获取生成
     *
     * @param fieldName
     * @param fieldType
     * @return
     */
    private String getFieldSql(String fieldName, String fieldType) {
        String sql = "";
        // Example: a geometry field yields "ST_AsText(<fieldName>) as wkt ", and any other type
        // yields the bare column name. An unknown type string makes valueOf throw.
        if (FieldTypeEnum.GEOMETRY.equals(FieldTypeEnum.valueOf(fieldType.toUpperCase()))) {
            sql = "ST_AsText(" + fieldName + ") as wkt ";
        } else {
            sql = fieldName;
        }
        return sql;
    }

    /**
     * 删除对象
     *
     * @param tableName
     * @param id
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public void delObjectById(String tableName, String id) {
        // id is a comma-separated list; for example, "a,b,c" becomes three parameter sets in one
        // batch delete on the primary column, each bound as a string. Nothing is deleted when the
        // table has no primary field in metadata.
        ModelFields mf = modelFieldsService.findByTableNamePrimary(tableName);
        if (mf != null) {
            String[] ids = id.split(",");
            List<Object[]> batchArgs = new ArrayList<Object[]>();
            for (String one : ids) {
                Object[] objects = new Object[1];
                objects[0] = one;
                batchArgs.add(objects);
            }
            String sql = "DELETE FROM " + tableName + " WHERE " + mf.getFieldName() + " = " + "?";
            jdbcTemplate.batchUpdate(sql, batchArgs);
        }
    }

    /**
     * 删除对象
     *
     * @param tableName
     * @param where
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public void delObject(String tableName, String where) {
        // where is appended after "WHERE 1=1 ", so it must start with "and"; an empty where
        // deletes every row.
        jdbcTemplate.execute("DELETE FROM " + tableName + " WHERE 1=1 " + where);
    }

    /**
     * 直接DELETE FROM 表
     *
     * @param tableName
     */
    @Transactional(rollbackFor = Exception.class)
    public void delObject(String tableName, String where, Object[] values) {
        // A blank where deletes every row. A where starting with AND, in any case after trimming,
        // is attached after "1=1". Anything else becomes the whole WHERE clause. values are bound
        // in all three forms.
        if (StrUtil.isBlank(where)) {
            jdbcTemplate.update("DELETE FROM  " + tableName, values);
        } else if (where.toUpperCase().trim().startsWith("AND")) {
            jdbcTemplate.update("DELETE FROM  " + tableName + " WHERE 1=1 " + where, values);
        } else {
            jdbcTemplate.update("DELETE FROM  " + tableName + " WHERE " + where, values);
        }
    }

    /**
     * 复核库审核 审核入复核库 审核通过则入指标库
     *
     * @param map
     * @param userId
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    public void checkFHKProject(Map<String, Object> map, String userId) throws Exception {
        // Only checks that the f_id key is present; updateModel then locates the row by whichever
        // field the metadata marks as primary.
        if (!map.containsKey("f_id")) throw new Exception("对象id为空");
        // 1、update fhk表
        String tableName = "tb_project_gdbh_cbbcgd_fhk";
        updateModel(map, tableName);
        //2、待入指标库
        Object result = map.get("f_check_result");
        // Only the string form "1" of f_check_result triggers the copy, so 1 and "1" both qualify.
        // Because the copy runs in the same transaction, a failed insert also undoes the update
        // above.
        if (result != null && "1".equals(result.toString())) {
            saveFHK2ZBK(map, tableName, userId);
        }
    }

    /**
     * Re-reads the row after the update so the computation uses stored values, including those
     * just written. The row must exist, or dbMap is null and the reads below throw. Missing
     * numeric columns count as 0.
     */
    private void saveFHK2ZBK(Map<String, Object> map, String tableName, String userId) throws Exception {
        Map<String, Object> dbMap = findObject(tableName, map.get("f_id").toString(), null);
        //全部耕地核减面积	f_bcgdmj	耕地变化图斑面积
        Double bcgdmj = dbMap.get("f_bcgdmj") == null ? 0d : Double.parseDouble(dbMap.get("f_bcgdmj").toString());
        //建设核减耕地测算面积	f_jzgdmj
        Double jzgdmj = dbMap.get("f_jzgdmj") == null ? 0d : Double.parseDouble(dbMap.get("f_jzgdmj").toString());
        //建设核减耕地测算地力等别	f_jzstmj
        Double jzstmj = dbMap.get("f_jzstmj") == null ? 0d : Double.parseDouble(dbMap.get("f_jzstmj").toString());
        //逐年稳定耕地测算面积	f_tzgzgdmj
        Double tzgzgdmj = dbMap.get("f_tzgzgdmj") == null ? 0d : Double.parseDouble(dbMap.get("f_tzgzgdmj").toString());
        //逐年稳定耕地测算地力等别	f_tzgzstmj
        Double tzgzstmj = dbMap.get("f_tzgzstmj") == null ? 0d : Double.parseDouble(dbMap.get("f_tzgzstmj").toString());
        //占补后平均质量等别	f_bcgdpjzldb
        Integer bcgdpjzldb = dbMap.get("f_bcgdpjzldb") == null ? 0 : Integer.parseInt(dbMap.get("f_bcgdpjzldb").toString());
        //占补前质量等别	f_tzgzqzldb
        Integer tzgzqzldb = dbMap.get("f_tzgzqzldb") == null ? 0 : Integer.parseInt(dbMap.get("f_tzgzqzldb").toString());
        //占补后质量等别	f_tzgzhzldb
        Integer tzgzhzldb = dbMap.get("f_tzgzhzldb") == null ? 0 : Integer.parseInt(dbMap.get("f_tzgzhzldb").toString());
        Map<String, Object> zbk = new HashMap<>();
        zbk.put("f_gdmj", jzgdmj);
        // f_stmj is the sum of the two values read from f_jzstmj and f_tzgzstmj.
        zbk.put("f_stmj", jzstmj + tzgzstmj);
        //产能指标 = 核减面积×（16-补偿后平均质量等别）×1500 + 逐年稳定耕地面积×（占补前等别-占补后等别）×1500
        double cnzb = bcgdmj * (16 - bcgdpjzldb) * 1500 + (tzgzgdmj * (tzgzqzldb - tzgzhzldb) * 1500);
        zbk.put("f_cnzb", cnzb);
        // saveModel writes only keys that match field names of tb_project_gdbh_cbbcgd_zbk, so
        // these two values are stored only if that table defines columns with exactly these names.
        zbk.put("xzqdm", dbMap.get("f_xzqhdm"));
        zbk.put("xzqmc", dbMap.get("f_xzqmc"));
        zbk.put("f_type", "复核项目入库");
        zbk.put("f_zy", String.format("指标来源：复核库，项目编号：%s，项目名称：%s", dbMap.get("f_code"), dbMap.get("f_name")));
        zbk.put("f_state", "1");
        zbk.put("f_isprovince", 1);
        zbk.put("f_iscountry", 0);
        zbk.put("f_userid", userId);
        // check is true, so the new row must pass checkValid against the target table's metadata.
        // A failure throws and rolls back the fhk update as well.
        saveModel(zbk, "tb_project_gdbh_cbbcgd_zbk", userId, true);
    }

    /**
     * Wraps a filtered select of the table as innertable and groups it by groupIdens. Type 1 adds
     * string_agg columns and a row count; type 2 adds sums of sumIdens plus a raw extgather
     * fragment. The result is run without bound parameters.
     */
    public List gatherData(String tableName, Gather gather) {
        String where = gather.getWhere();
        gather.getWkt();
        Integer type = gather.getType();
        List<ModelFields> orderIdens = gather.getOrderIdens();
        List<ModelFields> groupIdens = gather.getGroupIdens();
        List<ModelFields> sumIdens = gather.getSumIdens();
        List<ModelFields> appendIdens = gather.getAppendIdens();

        String innerSql = " select  * from " + tableName + "  where 1=1 ";
        String extField = gather.getExtfield();
        if (!Strings.isNullOrEmpty(extField)) {
            // extField is inserted into the select list as-is, so it must be valid SQL column
            // expressions.
            innerSql = " select  * ," + extField + " from " + tableName + "  where 1=1 ";

        }

        // " and " is always prepended here, so where must not start with "and" itself, unlike in
        // the findListPage family.
        if (where != null && !where.trim().isEmpty()) {
            innerSql += " and " + where;
        }


        StringBuilder gBuilder = new StringBuilder();
        StringBuilder gBuilder2 = new StringBuilder();
        // Example: group fields a (alias A) and b (alias B) give "a as A,b as B" for the select
        // list and "a,b" for GROUP BY.
        for (int i = 0, size = groupIdens.size(); i < size; i++) {
            ModelFields idenMeta = groupIdens.get(i);
            String idenCode = idenMeta.getFieldName();
            String idenName = idenMeta.getAlias();
            gBuilder.append(idenCode);
            gBuilder2.append(idenCode);
            gBuilder.append(" as ");
            gBuilder.append(idenName);
            if (i != size - 1) {
                gBuilder.append(",");
                gBuilder2.append(",");
            }
        }

        StringBuilder sqlBuilder = new StringBuilder();
        if (type == 1) {//统计数量
            //多个图斑存在，使用逗号连接
            StringBuilder stringBuilder3 = null;
            if (appendIdens != null && appendIdens.size() > 0) {
                stringBuilder3 = new StringBuilder();
                for (int i = 0, size = appendIdens.size(); i < size; i++) {
                    String idencode = appendIdens.get(i).getFieldName();
                    String idenName = appendIdens.get(i).getAlias();
                    // Joins the values of each append field per group with commas; for example,
                    // field c with alias C becomes "string_agg(c,',') as C".
                    stringBuilder3.append("string_agg(");
                    stringBuilder3.append(idencode);
                    stringBuilder3.append(",',')");
                    stringBuilder3.append(" as ");
                    stringBuilder3.append(idenName);
                    if (i != size - 1) {
                        stringBuilder3.append(",");
                    }
                }
            }
            sqlBuilder.append(" select   ");
            sqlBuilder.append(gBuilder.toString());
            if (stringBuilder3 != null) {
                sqlBuilder.append("," + stringBuilder3.toString());
            }
            // The row count per group comes back under the literal column name 个数.
            sqlBuilder.append(" ,count(*) as 个数  ");
            sqlBuilder.append(" from (");
            sqlBuilder.append(innerSql);
            sqlBuilder.append(") as innertable");
            sqlBuilder.append(" group by  ");
            sqlBuilder.append(gBuilder2.toString());


        } else if (type == 2) {//指定多个字段进行求和

            StringBuilder sumBuilder = new StringBuilder();
            // Example: sum fields x (alias X) and y (alias Y) give "sum(x) as X,sum(y) as Y"; a
            // non-empty extgather is appended after a comma.
            for (int i = 0, size = sumIdens.size(); i < size; i++) {
                ModelFields idenMeta = sumIdens.get(i);
                String idenCode = idenMeta.getFieldName();
                String idenName = idenMeta.getAlias();
                sumBuilder.append("sum(");
                sumBuilder.append(idenCode);
                sumBuilder.append(")");
                sumBuilder.append(" as ");
                sumBuilder.append(idenName);
                if (i != size - 1) {
                    sumBuilder.append(",");
                }
            }

            String extgather = gather.getExtgather();
            if (!Strings.isNullOrEmpty(extgather)) {
                sumBuilder.append(",");
                sumBuilder.append(extgather);
            }


            sqlBuilder.append(" select   ");
            sqlBuilder.append(gBuilder.toString());
            sqlBuilder.append(",");
            sqlBuilder.append(sumBuilder);
            sqlBuilder.append(" from ( ");
            sqlBuilder.append(innerSql);
            sqlBuilder.append(" ) as innertable ");

            sqlBuilder.append(" group by  ");
            sqlBuilder.append(gBuilder2.toString());
        }

        // Field codes are joined after "order by"; for example, entries a and b give " order by
        // a,b". The keyword is added only when the first entry has a non-empty code.
        if (orderIdens != null) {
            StringBuilder orderBuilder = new StringBuilder();
            for (int i = 0, size = orderIdens.size(); i < size; i++) {
                ModelFields idenMeta = orderIdens.get(i);
                String code = idenMeta.getFieldName();
                if (!Strings.isNullOrEmpty(code)) {
                    if (i == 0) {
                        orderBuilder.append(" order by ");
                    }
                    orderBuilder.append(code);
                    if (i != size - 1) {
                        orderBuilder.append(",");
                    }
                }
            }
            sqlBuilder.append(orderBuilder.toString());
        }

        String sql = sqlBuilder.toString();
        logger.info(String.format("统计汇总SQL【%s】", sql));

        return jdbcTemplate.queryForList(sql);
    }

    /**
     * 更新f_state字段
     *
     * @param projectId
     * @param state
     */
    public void updateJhkAnalState(String projectId, int state) throws Exception {
        // An empty or null projectId returns without touching the database. state is concatenated
        // as an int, and only the id is bound.
        if (StringUtils.isEmpty(projectId)) return;
        String SQL = "UPDATE tb_project_gdbh_cbbcgd_jhk SET f_state=" + state + " WHERE f_id = ?";
        jdbcTemplate.update(SQL, projectId);
    }

    /**
     * 根据字段统计求count max min sum avg
     *
     * @param tableName
     * @param wheres
     * @param fieldMap
     * @return
     */
    public List<Map<String, Object>> statByField(String tableName, List<String> wheres, Map<String, String> fieldMap) {
        // Each entry adds the field and its aggregate; for example, {f_area: "sum"} adds
        // "f_area,sum(f_area) as f_area_sum,". The trailing comma is dropped afterwards, and the
        // query groups by every key, so each output row is one distinct combination of the listed
        // fields.
        StringBuilder sbr = new StringBuilder();
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            String field = entry.getKey();
            String statType = entry.getValue();
            sbr.append(field);
            switch (statType) {
                case "count":
                    sbr.append(String.format(",count(%s) as %s_count,", field, field));
                    break;
                case "max":
                    sbr.append(String.format(",max(%s) as %s_max,", field, field));
                    break;
                case "min":
                    sbr.append(String.format(",min(%s) as %s_min,", field, field));
                    break;
                case "avg":
                    sbr.append(String.format(",avg(%s) as %s_avg,", field, field));
                    break;
                case "sum":
                    sbr.append(String.format(",sum(%s) as %s_sum,", field, field));
                    break;
            }
        }
        // Removes the final comma, which assumes the map was non-empty; an empty map makes this
        // call throw StringIndexOutOfBoundsException.
        sbr.deleteCharAt(sbr.length() - 1);
        String where = "";
        if (wheres != null && !wheres.isEmpty()) {
            // Each condition is prefixed with " and ", so items are written without it, for
            // example "f_state=1".
            for (String item : wheres) {
                where += " and " + item;
            }
        }
        // GROUP BY is built from keySet in the same iteration order as the select list built from
        // entrySet above.
        String sql = String.format(" select %s from %s where 1=1 %s group by %s ", sbr.toString(), tableName, where, String.join(",", fieldMap.keySet()));
        return jdbcTemplate.queryForList(sql);
    }


    /**
     * Example: {f_name: x, id: 1} with prefix "f_" gives {name: x, id: 1}. If both f_name and name
     * are present, they land on the same key, and the one the HashMap iterates last wins.
     */
    public static Map<String, Object> removePrefix(Map<String, Object> originalMap, String prefix) {
        Map<String, Object> newMap = new HashMap<>();

        for (String key : originalMap.keySet()) {
            if (key.startsWith(prefix)) {
                String newKey = key.substring(prefix.length());
                newMap.put(newKey, originalMap.get(key));
            } else {
                newMap.put(key, originalMap.get(key));
            }
        }
        return newMap;
    }

    /**
     * 类型转换
     *
     * @param obj
     * @return
     */
    private int toInt(Object obj) {
        // Null gives 0. Any Number is narrowed with intValue, so 3.9 gives 3. A String must be a
        // plain integer, since "3.9" throws NumberFormatException. Other types throw a
        // RuntimeException.
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            return Integer.parseInt(String.valueOf(obj));
        } else {
            throw new RuntimeException("不支持该类型！");
        }
    }
}
