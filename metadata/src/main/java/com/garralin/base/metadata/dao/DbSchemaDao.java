/*
 * Reads PostgreSQL catalog data through the injected JdbcTemplate: a table's columns with their
 * comments, comments for several tables, whether a table or column exists, and the names of the
 * public tables and views. Each method runs one parameterized query and keeps no state of its own.
 * The single-name lookups lowercase their arguments before binding them, while the batch comment
 * lookup binds names exactly as given.
 */
package com.garralin.base.metadata.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 数据库字段查询 Dao
 * 用于验证字段是否真实存在于业务数据库表中
 */
@Repository
public class DbSchemaDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 根据表名查询实际数据库字段信息
     * @param tableName 表名
     * @return 字段信息列表
     */
    public List<Map<String, Object>> findColumnsByTableName(String tableName) {
        // col_description gets each column comment from the table's oid in pg_class and the
        // column's ordinal position; rows come back in column order.
        String sql = "SELECT c.column_name, c.data_type, c.character_maximum_length, " +
                "c.numeric_precision, c.is_nullable, " +
                "  col_description(pc.oid, c.ordinal_position::int) AS col_description " +
                "FROM information_schema.columns c " +
                "JOIN pg_class pc ON pc.relname = c.table_name " +
                "WHERE c.table_name = ? " +
                "ORDER BY c.ordinal_position";
        // Lowercasing means "Users" matches a relation named "users"; a null tableName throws
        // NullPointerException here.
        return jdbcTemplate.queryForList(sql, tableName.toLowerCase());
    }

    /**
     * 批量获取表的备注信息
     * @param tableNames 表名列表
     * @return map: 表名 -> 备注
     */
    public Map<String, String> findTableComments(List<String> tableNames) {
        if (tableNames == null || tableNames.isEmpty()) {
            return new HashMap<>();
        }
        // One placeholder per name, e.g. three names give "?,?,?", so names are bound as
        // parameters rather than spliced into the SQL.
        String placeholders = tableNames.stream().map(t -> "?").collect(Collectors.joining(","));
        String sql = "SELECT relname AS table_name, obj_description(oid, 'pg_class') AS comment FROM pg_class WHERE relname IN (" + placeholders + ")";
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(sql, tableNames.toArray());
        Map<String, String> result = new HashMap<>();
        for (Map<String, Object> row : rows) {
            String name = (String) row.get("table_name");
            Object comment = row.get("comment");
            // A missing comment is stored as an empty string; a name with no matching relation is
            // simply absent from the map.
            result.put(name, comment != null ? comment.toString() : "");
        }
        return result;
    }

    /**
     * 检查表是否存在指定列
     * @param tableName 表名
     * @param columnName 列名
     * @return 是否存在
     */
    public boolean columnExists(String tableName, String columnName) {
        // No schema filter is applied, so a matching column in any schema gives a count above
        // zero.
        String sql = "SELECT COUNT(*) FROM information_schema.columns WHERE table_name = ? AND column_name = ?";
        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, tableName.toLowerCase(), columnName.toLowerCase());
        return count != null && count > 0;
    }

    /**
     * 检查表是否存在
     * @param tableName 表名
     * @return 是否存在
     */
    public boolean tableExists(String tableName) {
        String sql = "SELECT COUNT(*) FROM information_schema.tables WHERE table_name = ?";
        Integer count = jdbcTemplate.queryForObject(sql, Integer.class, tableName.toLowerCase());
        return count != null && count > 0;
    }

    /**
     * 获取 public schema 中所有普通表和视图名称
     * @return 表名列表
     */
    public List<String> findAllTableAndViewNames() {
        // Only the public schema is listed, covering base tables and views, sorted by name.
        String sql = "SELECT table_name FROM information_schema.tables " +
                "WHERE table_schema = 'public' " +
                "AND table_type IN ('BASE TABLE', 'VIEW') " +
                "ORDER BY table_name";
        return jdbcTemplate.queryForList(sql, String.class);
    }
}
