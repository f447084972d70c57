-- Tables of the entities and native queries; run at every start, so each statement is repeatable.
CREATE TABLE IF NOT EXISTS tb_model_objectinfo (
    f_id varchar(64) PRIMARY KEY, f_typename varchar, f_tablename varchar, f_servicename varchar,
    f_tablealias varchar, f_isspatial integer, f_spatialtype varchar, f_srid integer, f_remark varchar,
    f_order integer, f_version varchar, f_state varchar, f_tableversion integer, f_configinfo text,
    f_parentid varchar, f_viewsql text);

CREATE TABLE IF NOT EXISTS tb_model_fields (
    f_id varchar(64) PRIMARY KEY, f_tablename varchar, f_fieldname varchar, f_alias varchar,
    f_isprimary integer, f_fieldtype varchar, f_length integer, f_precision integer, f_nullable integer,
    f_defaultvalue varchar, f_codetableid varchar, f_remark varchar, f_order integer, f_tableid varchar,
    f_isbase integer, f_islistshow integer, f_iswebedit integer, f_metainfo text, f_displaytype integer,
    f_unique integer, f_ismust integer, f_diclevel integer, f_ischopredic integer, f_excel_header varchar);

CREATE TABLE IF NOT EXISTS tb_model_group (
    f_id varchar(64) PRIMARY KEY, f_groupcode varchar, f_fieldid varchar(64), f_fieldorder integer,
    f_tablename varchar, f_visible integer);

CREATE TABLE IF NOT EXISTS tb_model_map_field (
    f_id varchar(64) PRIMARY KEY, f_originalfield varchar, f_mapfield varchar, f_modelid varchar,
    f_fieldtype varchar);

CREATE TABLE IF NOT EXISTS tb_model_relateinfo (
    f_id varchar(64) PRIMARY KEY, f_maintablename varchar, f_reltablename varchar, f_relfield varchar,
    f_mapname varchar);

CREATE TABLE IF NOT EXISTS tb_model_config (f_id bigint PRIMARY KEY);

CREATE TABLE IF NOT EXISTS tb_region (
    f_id varchar(64) PRIMARY KEY, f_xzqdm varchar, f_xzqmc varchar, f_pcode varchar, f_level integer,
    f_version varchar, f_type integer, f_pinyin varchar, f_head varchar, f_x double precision,
    f_y double precision, f_xmin double precision, f_ymin double precision, f_xmax double precision,
    f_ymax double precision, shape geometry(Geometry,4490));

CREATE TABLE IF NOT EXISTS tb_region_town (
    f_id varchar(64) PRIMARY KEY, xzqdm varchar, f_xzqmc varchar, f_pcode varchar, f_version varchar,
    f_x double precision, f_y double precision, f_xmin double precision, f_ymin double precision,
    f_xmax double precision, f_ymax double precision, geom geometry(Geometry,4490));

CREATE TABLE IF NOT EXISTS tb_region_village (
    xzqdm varchar PRIMARY KEY, f_xzqmc varchar, f_pcode varchar, f_version varchar,
    f_x double precision, f_y double precision, f_xmin double precision, f_ymin double precision,
    f_xmax double precision, f_ymax double precision, geom geometry(Geometry,4490));

CREATE TABLE IF NOT EXISTS tb_region_version (
    f_id varchar(64) PRIMARY KEY, f_version varchar, f_remark varchar, f_status varchar,
    f_isdefault varchar, f_createdate timestamp, f_dburl varchar, f_iteration integer);

CREATE TABLE IF NOT EXISTS tb_map_config (
    f_id varchar(64) PRIMARY KEY, f_config text, f_configtype integer, f_sth text, f_isdefault integer);

CREATE TABLE IF NOT EXISTS tb_map_datatype (
    f_id varchar(64) PRIMARY KEY, f_name varchar, f_type varchar, f_configtype integer, f_sort integer,
    f_isdefault integer);

CREATE TABLE IF NOT EXISTS tb_map_service (
    f_id varchar(64) PRIMARY KEY, f_pid varchar(64), f_name varchar, f_url varchar, f_type varchar,
    f_format varchar, f_sort integer, f_isvisible integer, f_layers text);

-- Last value handed out per table and field, for CustomIDGenerator.
CREATE TABLE IF NOT EXISTS tb_sys_keyvalue (
    f_tablename varchar, f_fieldname varchar, f_value integer, PRIMARY KEY (f_tablename, f_fieldname));

-- The first call for a table and field gives p_start, each later one adds p_step.
CREATE OR REPLACE FUNCTION DT_GETNEXTVALUE(p_table varchar, p_field varchar, p_start integer, p_step integer,
    OUT p_value integer) LANGUAGE sql AS $$
    INSERT INTO tb_sys_keyvalue (f_tablename, f_fieldname, f_value) VALUES (p_table, p_field, p_start)
    ON CONFLICT (f_tablename, f_fieldname) DO UPDATE SET f_value = tb_sys_keyvalue.f_value + p_step
    RETURNING f_value
$$;
