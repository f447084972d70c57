/*
 * Manages table metadata by combining the field, group and table-info services with DbSchemaDao,
 * which reads the live database catalog. addTableWithFields checks that a table exists in the
 * database and is not yet registered, then saves its table-info row and builds one field row per
 * catalog column, all in one transaction. batchSaveGroups replaces a group's rows by deleting them
 * first and then inserting the new ones. exportMetaSql reads back a table's rows from all three
 * metadata tables and writes them out as a DELETE-then-INSERT script. The class holds no state of
 * its own beyond its injected collaborators, so calls do not depend on each other's order.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.constant.FieldTypeEnum;
import com.garralin.base.metadata.dao.DbSchemaDao;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelGroup;
import com.garralin.base.metadata.domain.ModelObjectinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 元数据管理聚合服务
 * <p>
 * 封装字段/分组/表管理操作。
 */
@Service
public class MetaAdminService {

    @Autowired
    private ModelFieldsService modelFieldsService;
    @Autowired
    private ModelGroupService modelGroupService;
    @Autowired
    private DbSchemaDao dbSchemaDao;
    @Autowired
    private ModelObjectinfoService modelObjectinfoService;

    // ========================= 表查询 =========================

    /** 全部表名列表 [tb_model_objectinfo 查询] */
    public List<ModelObjectinfo> getAllTableNames() {
        // Copies whatever findAll yields into a new ArrayList, so callers always get a List they
        // can index and change.
        List<ModelObjectinfo> list = new ArrayList<>();
        modelObjectinfoService.findAll().forEach(list::add);
        return list;
    }

    /** 从数据库读取指定表字段列表 */
    public List<Map<String, Object>> getDbColumns(String tableName) {
        // addTableWithFields reads the same call's rows through the keys column_name, data_type,
        // character_maximum_length, numeric_precision, col_description and is_nullable.
        return dbSchemaDao.findColumnsByTableName(tableName);
    }

    // ========================= 字段管理 =========================

    /** 按表名查询字段 [tb_model_fields 查询] */
    public List<ModelFields> getFieldsByTableName(String tableName) {
        return modelFieldsService.findByTableName(tableName);
    }

    /** 保存字段 [tb_model_fields INSERT/UPDATE] */
    public ModelFields saveField(ModelFields modelFields) {
        // 新增时校验：字段名必须存在于数据库表中
        boolean isNew = modelFields.getId() == null || modelFields.getId().isEmpty();
        // A null or empty id means an insert, and only inserts check that the column exists in the
        // database; updates of existing rows skip the check.
        if (isNew) {
            if (!dbSchemaDao.columnExists(modelFields.getTableName(), modelFields.getFieldName())) {
                throw new IllegalArgumentException("字段 " + modelFields.getFieldName() + " 在表 " + modelFields.getTableName() + " 中不存在");
            }
        }
        // Reached only when the row is an update or its column was found.
        return modelFieldsService.saveModelFields(modelFields);
    }

    /** 删除字段 [tb_model_fields DELETE] */
    public void deleteField(String id) {
        modelFieldsService.deleteById(id);
    }

    /** 批量保存字段 [tb_model_fields INSERT/UPDATE] */
    @Transactional(rollbackFor = Exception.class)
    public List<ModelFields> batchSaveFields(List<ModelFields> fields) {
        // Rejects null and empty lists before any write happens.
        if (fields == null || fields.isEmpty()) {
            throw new IllegalArgumentException("字段列表不能为空");
        }
        List<ModelFields> result = new ArrayList<>();
        // Unlike saveField, no column-existence check is done here; any exception from a save
        // rolls back the saves before it, because rollbackFor covers every Exception.
        for (ModelFields f : fields) {
            result.add(modelFieldsService.saveModelFields(f));
        }
        return result;
    }

    // ========================= 分组管理 =========================

    /** 校验分组编码在该表下尚不存在 [tb_model_group 查询] */
    public void createGroupCode(String tableName, String groupCode) {
        // Only validates and writes nothing; groupCode must be non-null because it is the receiver
        // of equals.
        List<ModelGroup> existing = modelGroupService.findGroupsByTableName(tableName);
        boolean codeExists = existing.stream().anyMatch(g -> groupCode.equals(g.getGroupCode()));
        if (codeExists) {
            throw new IllegalArgumentException("分组 " + groupCode + " 已存在");
        }
    }

    /** 重命名分组编码 [tb_model_group UPDATE] */
    @Transactional(rollbackFor = Exception.class)
    public void renameGroupCode(String tableName, String oldGroupCode, String newGroupCode) {
        List<ModelGroup> existing = modelGroupService.findGroupsByTableName(tableName);
        // Checks that the new code is free before touching anything, so renaming "A" to "A" fails
        // here with "already exists".
        boolean newCodeExists = existing.stream().anyMatch(g -> newGroupCode.equals(g.getGroupCode()));
        if (newCodeExists) {
            throw new IllegalArgumentException("分组 " + newGroupCode + " 已存在");
        }
        // A group code can appear on many rows of the same table, one per grouped field, and every
        // one of them is renamed.
        List<ModelGroup> toUpdate = existing.stream().filter(g -> oldGroupCode.equals(g.getGroupCode())).collect(Collectors.toList());
        if (toUpdate.isEmpty()) {
            throw new IllegalArgumentException("分组 " + oldGroupCode + " 不存在");
        }
        toUpdate.forEach(g -> g.setGroupCode(newGroupCode));
        // All renamed rows are saved in one call inside the transaction.
        modelGroupService.saveAll(toUpdate);
    }

    /** 删除分组编码 [tb_model_group DELETE] */
    @Transactional(rollbackFor = Exception.class)
    public void deleteGroupByCode(String tableName, String groupCode) {
        modelGroupService.deleteByTableNameAndGroupCode(tableName, groupCode);
    }

    /** 查询分组列表 [tb_model_group 查询] */
    public List<ModelGroup> getGroups(String tableName, String groupCode) {
        // An empty code is treated like null and returns every group of the table.
        if (groupCode != null && !groupCode.isEmpty()) {
            return modelGroupService.findGroupsByTableNameAndGroupCode(tableName, groupCode);
        }
        return modelGroupService.findGroupsByTableName(tableName);
    }

    /** 批量保存分组 [tb_model_group INSERT/UPDATE] */
    @Transactional(rollbackFor = Exception.class)
    public List<ModelGroup> batchSaveGroups(List<ModelGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            throw new IllegalArgumentException("分组数据不能为空");
        }
        // 保存前删除该分组编码下旧记录
        String tableName = groups.get(0).getTableName();
        String groupCode = groups.get(0).getGroupCode();
        modelGroupService.deleteByTableNameAndGroupCode(tableName, groupCode);
        // 按 fieldId 查询字段记录，用于关联到分组
        List<String> fieldIds = groups.stream()
                .map(ModelGroup::getFieldId)
                .filter(id -> id != null && !id.isEmpty())
                .collect(Collectors.toList());
        // Loads in a single query every field referenced by a non-empty fieldId and keys it by id,
        // so each group can have its field attached without one query per group.
        Map<String, ModelFields> fieldMap = modelFieldsService.findByIds(fieldIds)
                .stream().collect(Collectors.toMap(ModelFields::getId, f -> f));
        for (ModelGroup g : groups) {
            // 为没有 ID 的分组记录生成 UUID
            if (g.getId() == null || g.getId().isEmpty()) {
                // Generates a 32-character hex id by removing the four hyphens from a random UUID.
                g.setId(UUID.randomUUID().toString().replace("-", ""));
            }
            // Group rows whose fieldId was not found keep their modelFields unchanged.
            if (g.getFieldId() != null && fieldMap.containsKey(g.getFieldId())) {
                g.setModelFields(fieldMap.get(g.getFieldId()));
            }
            modelGroupService.saveModelGroup(g);
        }
        // Returns the input list itself, now holding the generated ids.
        return groups;
    }

    /** 删除分组 [tb_model_group DELETE] */
    public void deleteGroup(String id) {
        modelGroupService.deleteById(id);
    }

    // ========================= 表管理（未注册表） =========================

    /** 查询数据库中尚未注册到元数据的表名列表 [DbSchemaDao + tb_model_objectinfo 查询] */
    public List<String> getUnregisteredTables() {
        // [DB] 从数据库查询所有表名和视图名
        List<String> allTables = dbSchemaDao.findAllTableAndViewNames();
        // [tb_model_objectinfo 查询] 查询已在元数据中注册的表名
        List<String> registered = modelObjectinfoService.findAllTableNames();
        // 差集：数据库有，元数据无 → 未注册表
        return allTables.stream()
                .filter(t -> !registered.contains(t))
                .collect(Collectors.toList());
    }

    // ========================= 表信息 =========================

    /** 保存表信息 [tb_model_objectinfo INSERT/UPDATE] */
    public ModelObjectinfo saveObjectinfo(ModelObjectinfo obj) {
        // Saves the object as given, with none of the checks or defaults that addTableWithFields
        // applies.
        return modelObjectinfoService.saveModelObjectinfo(obj);
    }

    // ========================= 添加表（一步到位） =========================

    /** 添加表到元数据：校验存在性 → 保存 objectinfo → 自动生成字段 [DbSchemaDao 校验 + tb_model_objectinfo INSERT + tb_model_fields INSERT] */
    @Transactional(rollbackFor = Exception.class)
    public ModelObjectinfo addTableWithFields(ModelObjectinfo obj) {
        String tableName = obj.getTableName();
        // Trimming makes a name made only of spaces count as empty.
        if (tableName == null || tableName.trim().isEmpty()) {
            throw new IllegalArgumentException("表名不能为空");
        }
        // [DB] 校验表/视图在数据库中存在
        if (!dbSchemaDao.tableExists(tableName)) {
            throw new IllegalArgumentException("表或视图 " + tableName + " 在数据库中不存在");
        }
        // [tb_model_objectinfo 查询] 校验是否已注册
        ModelObjectinfo existing = modelObjectinfoService.findByTableName(tableName);
        // Registering the same table twice is refused, so each table has at most one table-info
        // row created here.
        if (existing != null) {
            throw new IllegalArgumentException("表 " + tableName + " 已存在于元数据中");
        }
        // [DB] 查询表注释并填充表别名
        if (obj.getTableAlias() == null || obj.getTableAlias().trim().isEmpty()) {
            // The comment map is looked up by the lower-cased table name, so "Road" is found under
            // "road"; with no usable comment, the alias stays empty.
            Map<String, String> comments = dbSchemaDao.findTableComments(Collections.singletonList(tableName));
            String comment = comments.get(tableName.toLowerCase());
            if (comment != null && !comment.trim().isEmpty()) {
                obj.setTableAlias(comment.trim());
            }
        }
        // 填充默认值
        if (obj.getState() == null) obj.setState("1");
        if (obj.getIsSpatial() == null) obj.setIsSpatial(0);
        if (obj.getTypename() == null) obj.setTypename("业务表");
        if (obj.getServiceName() == null) obj.setServiceName(tableName);
        // 保存 objectinfo [tb_model_objectinfo INSERT]
        ModelObjectinfo saved = modelObjectinfoService.saveModelObjectinfo(obj);

        // [DB] 查询表列信息，自动生成 fields 记录 [tb_model_fields INSERT]
        List<Map<String, Object>> columns = dbSchemaDao.findColumnsByTableName(tableName);
        List<ModelFields> fieldList = new ArrayList<>();
        // Display order follows the order in which the columns come back, starting at 1: the third
        // column gets order 3.
        int order = 1;
        for (Map<String, Object> col : columns) {
            String colName = (String) col.get("column_name");
            String dataType = (String) col.get("data_type");
            Object charLen = col.get("character_maximum_length");
            Object numPrec = col.get("numeric_precision");
            Object colComment = col.get("col_description");

            ModelFields mf = new ModelFields();
            mf.setTableName(tableName);
            mf.setTableId(saved.getId());
            mf.setFieldName(colName);
            // Uses the trimmed column comment as the alias if it has one, otherwise the column
            // name.
            mf.setAlias(colComment != null && !colComment.toString().trim().isEmpty()
                    ? colComment.toString().trim() : colName);
            mf.setFieldType(mapDataType(dataType));
            // Character length wins over numeric precision: varchar(50) gives length 50 and
            // numeric(10,2) gives length 10. Precision itself is left unset, and both values must
            // be Number instances or the cast fails.
            if (charLen != null) mf.setLength(((Number) charLen).intValue());
            else if (numPrec != null) mf.setLength(((Number) numPrec).intValue());
            // A missing is_nullable counts as "YES", and any value other than "YES" (in any case)
            // gives 0.
            mf.setNullable("YES".equalsIgnoreCase(col.get("is_nullable") != null ? col.get("is_nullable").toString() : "YES") ? 1 : 0);
            // Every generated field starts as non-primary, non-base, shown in lists and editable
            // on the web, whatever the catalog says about keys.
            mf.setIsPrimary(0);
            mf.setIsBase(0);
            mf.setIsListShow(1);
            mf.setIsWebEdit(1);
            mf.setOrder(order++);
            fieldList.add(mf);
        }
        // All field rows are built before any is saved; a failing save rolls back the table-info
        // insert as well.
        for (ModelFields mf : fieldList) {
            modelFieldsService.saveModelFields(mf);
        }
        // Returns the saved table info; the generated fields are not returned.
        return saved;
    }

    // ========================= 导出元数据 SQL =========================

    /** 导出指定表的元数据 SQL（DELETE + INSERT） [tb_model_objectinfo + tb_model_fields + tb_model_group 查询 → 拼 SQL] */
    public String exportMetaSql(String tableName) {
        // [tb_model_objectinfo 查询]
        ModelObjectinfo obj = modelObjectinfoService.findByTableName(tableName);
        // Nothing is exported for unregistered tables, so the script never contains inserts
        // without a table-info row.
        if (obj == null) {
            throw new IllegalArgumentException("表 " + tableName + " 未注册到元数据中");
        }
        // [tb_model_fields 查询]
        List<ModelFields> fields = modelFieldsService.findByTableName(tableName);
        // [tb_model_group 查询]
        List<ModelGroup> groups = modelGroupService.findGroupsByTableName(tableName);
        StringBuilder sb = new StringBuilder();
        // The script starts with a header line such as "-- road 元数据导出" and then three sections in
        // a fixed order.
        sb.append("-- ").append(tableName).append(" 元数据导出\n\n");

        // objectinfo
        sb.append("-- tb_model_objectinfo\n");
        // Each section first deletes by table name, so running the script again replaces the rows
        // instead of duplicating them.
        sb.append("DELETE FROM tb_model_objectinfo WHERE f_tablename = '").append(esc(tableName)).append("';\n");
        sb.append(buildObjectinfoInsert(obj)).append("\n\n");

        // fields
        sb.append("-- tb_model_fields\n");
        sb.append("DELETE FROM tb_model_fields WHERE f_tablename = '").append(esc(tableName)).append("';\n");
        for (ModelFields f : fields) {
            sb.append(buildFieldInsert(f)).append("\n");
        }
        sb.append("\n");

        // group
        sb.append("-- tb_model_group\n");
        sb.append("DELETE FROM tb_model_group WHERE f_tablename = '").append(esc(tableName)).append("';\n");
        for (ModelGroup g : groups) {
            sb.append(buildGroupInsert(g)).append("\n");
        }
        return sb.toString();
    }

    private String buildObjectinfoInsert(ModelObjectinfo o) {
        // Sixteen columns are listed in the same order as the sixteen values below, so adding a
        // column means adding its value at the same position.
        return "INSERT INTO tb_model_objectinfo (f_id,f_typename,f_tablename,f_servicename,f_tablealias,"
                + "f_isspatial,f_spatialtype,f_srid,f_remark,f_order,f_version,f_state,"
                + "f_tableversion,f_configinfo,f_parentid,f_viewsql) VALUES ("
                + str(o.getId()) + "," + str(o.getTypename()) + "," + str(o.getTableName()) + ","
                + str(o.getServiceName()) + "," + str(o.getTableAlias()) + ","
                + num(o.getIsSpatial()) + "," + str(o.getSpatialType()) + "," + num(o.getSrid()) + ","
                + str(o.getRemark()) + "," + num(o.getOrder()) + "," + str(o.getVersion()) + "," + str(o.getState()) + ","
                + num(o.getTableVersion()) + "," + str(o.getConfigInfo()) + "," + str(o.getParentId()) + ","
                + str(o.getViewSql()) + ");";
    }

    private String buildFieldInsert(ModelFields f) {
        // Twenty-four columns match twenty-four values in the same order; str is used for text
        // values and num for numeric ones, which leaves numbers unquoted.
        return "INSERT INTO tb_model_fields (f_id,f_tablename,f_fieldname,f_alias,f_isprimary,"
                + "f_fieldtype,f_length,f_precision,f_nullable,f_defaultvalue,"
                + "f_codetableid,f_remark,f_order,f_tableid,f_isbase,f_islistshow,f_iswebedit,"
                + "f_metainfo,f_displaytype,f_unique,f_ismust,f_diclevel,f_ischopredic,f_excel_header) VALUES ("
                + str(f.getId()) + "," + str(f.getTableName()) + "," + str(f.getFieldName()) + "," + str(f.getAlias()) + ","
                + num(f.getIsPrimary()) + "," + str(f.getFieldType()) + "," + num(f.getLength()) + ","
                + num(f.getPrecision()) + "," + num(f.getNullable()) + "," + str(f.getDefaultValue()) + ","
                + str(f.getCodeTableId()) + "," + str(f.getRemark()) + "," + num(f.getOrder()) + ","
                + str(f.getTableId()) + "," + num(f.getIsBase()) + "," + num(f.getIsListShow()) + ","
                + num(f.getIsWebEdit()) + "," + str(f.getMetaInfo()) + "," + num(f.getDisplayType()) + ","
                + num(f.getUnique()) + "," + num(f.getIsMust()) + "," + num(f.getDicLevel()) + ","
                + num(f.getIsChoprEdic()) + "," + str(f.getExcelHeader()) + ");";
    }

    private String buildGroupInsert(ModelGroup g) {
        // Uses the explicit fieldId if present, otherwise the id of the attached field, otherwise
        // NULL.
        String fieldId = g.getFieldId() != null ? g.getFieldId()
                : (g.getModelFields() != null ? g.getModelFields().getId() : null);
        return "INSERT INTO tb_model_group (f_id,f_groupcode,f_fieldid,f_fieldorder,f_tablename,f_visible) VALUES ("
                + str(g.getId()) + "," + str(g.getGroupCode()) + "," + str(fieldId) + ","
                + num(g.getFieldOrder()) + "," + str(g.getTableName()) + "," + num(g.getVisible()) + ");";
    }

    /**
     * Wraps text in quotes after doubling embedded quotes, so O'Brien becomes 'O''Brien'; null
     * becomes the bare keyword NULL.
     */
    private String str(String v) { return v == null ? "NULL" : "'" + esc(v) + "'"; }
    /**
     * Numbers are written through toString without quotes; null becomes NULL.
     */
    private String num(Number v) { return v == null ? "NULL" : v.toString(); }
    /**
     * Used directly in the DELETE conditions, where a null name becomes an empty string rather
     * than NULL.
     */
    private String esc(String v) { return v == null ? "" : v.replace("'", "''"); }

    /** PostgreSQL 数据类型映射为系统字段类型 @see FieldTypeEnum */
    private String mapDataType(String pgType) {
        // Types are matched after lower-casing and trimming, so "Timestamp With Time Zone " maps
        // to TIMESTAMP; null input and any type not listed, such as "time", fall back to VARCHAR.
        if (pgType == null) return FieldTypeEnum.VARCHAR.getType();
        switch (pgType.toLowerCase().trim()) {
            case "integer": case "int": case "int4": return FieldTypeEnum.INT4.getType();
            case "smallint": case "int2": return FieldTypeEnum.INT2.getType();
            case "bigint": case "int8": return FieldTypeEnum.INT8.getType();
            case "numeric": case "decimal": case "double precision": case "float8": case "real": case "float4": return FieldTypeEnum.NUMERIC.getType();
            // Boolean and uuid columns are stored as VARCHAR fields, because no separate field
            // type is used for them.
            case "character varying": case "varchar": case "char": case "bpchar": case "boolean": case "bool": case "uuid": return FieldTypeEnum.VARCHAR.getType();
            case "text": return FieldTypeEnum.TEXT.getType();
            case "timestamp": case "timestamp without time zone": case "timestamp with time zone": case "date": return FieldTypeEnum.TIMESTAMP.getType();
            case "geometry": case "geography": return FieldTypeEnum.GEOMETRY.getType();
            default: return FieldTypeEnum.VARCHAR.getType();
        }
    }
}
