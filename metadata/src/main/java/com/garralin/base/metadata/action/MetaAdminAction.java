/*
 * Exposes MetaAdminService over REST under /metaAdminMetaAdmin. The handlers list database tables
 * and columns and maintain field, group and object-info metadata. Each handler builds a fresh
 * BaseObjectResponse and makes one service call. The batch delete instead loops over deleteField.
 * The result goes into data, and any exception becomes a FAILURE status with its message. The only
 * state is the injected service, so handlers do not depend on one another or on call order. The
 * save, batch-save, rename, export and add handlers catch IllegalArgumentException separately from
 * other exceptions: both give FAILURE, but only the second prints a stack trace.
 */
package com.garralin.base.metadata.action;

import com.garralin.base.dto.BaseObjectResponse;
import com.garralin.base.dto.BaseResponse;
import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.domain.ModelGroup;
import com.garralin.base.metadata.domain.ModelObjectinfo;
import com.garralin.base.metadata.service.MetaAdminService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 元数据管理后台 Action
 * 提供元数据管理相关的REST API接口
 */
@RestController
@RequestMapping("/metaAdmin")
public class MetaAdminAction {

    /**
     * Spring fills this by field injection. If the class is built directly, for example in a test,
     * this field must be set first, or every handler fails inside its try block.
     */
    @Autowired
    private MetaAdminService metaAdminService;

    // ==================== 数据库表查询 ====================

    /**
     * 获取所有表名
     */
    @GetMapping("/tables")
    public BaseResponse getTables() {
        // Every endpoint here follows the same pattern. Any exception is caught and reported in
        // the body as status FAILURE with the exception message, so the HTTP call itself completes
        // normally. On success only data is set, and the status is left as the response was
        // constructed.
        BaseObjectResponse response = new BaseObjectResponse();
        // BaseObjectResponse can be returned where BaseResponse is declared, so it is a subtype.
        // The data and status setters used below come from that hierarchy.
        try {
            // Despite the service method's name, the list holds ModelObjectinfo objects rather
            // than strings. Those whole objects are what the client receives. Compare
            // /objectinfo/unregistered, which returns plain strings.
            List<ModelObjectinfo> tables = metaAdminService.getAllTableNames();
            response.setData(tables);
        } catch (Exception e) {
            // The trace goes to standard error through printStackTrace, not through a logger, so
            // it may not appear in the application's log files.
            e.printStackTrace();
            response.setStatus("FAILURE");
            // An exception created without a message has a null getMessage(). The client then sees
            // FAILURE with an empty message and must rely on the status alone.
            response.setMessage(e.getMessage());
        }
        // Because the class is a RestController, Spring serializes this object as the response
        // body. Failures therefore still arrive with a normal HTTP status.
        return response;
    }

    /**
     * 获取表的数据库字段信息
     */
    @GetMapping("/dbColumns")
    public BaseResponse getDbColumns(@RequestParam String tableName) {
        // tableName is a required request parameter. If it is missing, Spring rejects the request
        // before this method runs, so that case never reaches the catch block below.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Columns come back as untyped maps rather than a domain class. The keys and value
            // types the client sees are set only by the service.
            List<Map<String, Object>> columns = metaAdminService.getDbColumns(tableName);
            response.setData(columns);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    // ==================== 字段配置管理 ====================

    /**
     * 根据表名获取字段配置列表
     */
    @GetMapping("/fields")
    public BaseResponse getFields(@RequestParam String tableName) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The table name is passed through unchecked. Whether an unknown table gives an empty
            // list or an exception is decided by the service.
            List<ModelFields> fields = metaAdminService.getFieldsByTableName(tableName);
            response.setData(fields);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 保存单个字段配置
     */
    @PostMapping("/fields/save")
    public BaseResponse saveField(@RequestBody ModelFields field) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The object returned by the service is sent back, not the posted one. Any values
            // filled in during the save, such as a generated id, therefore reach the client.
            ModelFields savedField = metaAdminService.saveField(field);
            response.setData(savedField);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the service counts as an expected validation
            // failure. Its message goes to the caller, but no stack trace is printed.
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 批量保存字段配置
     */
    @PostMapping("/fields/batchSave")
    public BaseResponse batchSaveFields(@RequestBody List<ModelFields> fields) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // On any exception data is never set. The client gets no partial list of saved fields,
            // even if some were written before the failure.
            List<ModelFields> savedFields = metaAdminService.batchSaveFields(fields);
            response.setData(savedFields);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 删除字段配置
     */
    @DeleteMapping("/fields/{id}")
    public BaseResponse deleteField(@PathVariable String id) {
        // The id is the raw path segment as a String. No parsing or format check happens here.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A successful delete returns a response with no data.
            metaAdminService.deleteField(id);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 批量删除字段配置
     */
    @PostMapping("/fields/batchDelete")
    public BaseResponse batchDeleteFields(@RequestBody List<String> ids) {
        // An exception from deleteField ends the whole request with FAILURE. The message names
        // only the id that failed, not how many ids were deleted before it.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Deletion stops at the first id whose delete throws. Ids before it have already been
            // passed to deleteField, and ids after it are never attempted. An empty list deletes
            // nothing and reports success.
            ids.forEach(metaAdminService::deleteField);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    // ==================== 分组配置管理 ====================

    /**
     * 根据表名和分组代码获取分组配置列表
     */
    @GetMapping("/groups")
    public BaseResponse getGroups(@RequestParam String tableName,
                                  @RequestParam(required = false) String groupCode) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // groupCode is optional, so null is passed through to the service when the parameter
            // is absent.
            List<ModelGroup> groups = metaAdminService.getGroups(tableName, groupCode);
            // If groupCode is absent, the result depends only on how the service treats a null
            // code. The controller applies no filtering of its own.
            response.setData(groups);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 批量保存分组配置
     */
    @PostMapping("/groups/batchSave")
    public BaseResponse batchSaveGroups(@RequestBody List<ModelGroup> groups) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The saved groups are returned as the service gives them back, so the client receives
            // whatever the service filled in.
            List<ModelGroup> savedGroups = metaAdminService.batchSaveGroups(groups);
            response.setData(savedGroups);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 删除分组配置
     */
    @DeleteMapping("/groups/{id}")
    public BaseResponse deleteGroup(@PathVariable String id) {
        // Deletes by the single id from the path. The literal /groups/byCode mapping below takes
        // precedence over this pattern in Spring's matching, so the path "byCode" is never taken
        // as an id here.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            metaAdminService.deleteGroup(id);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 根据表名和分组代码删除分组
     */
    @DeleteMapping("/groups/byCode")
    public BaseResponse deleteGroupByCode(@RequestParam String tableName,
                                          @RequestParam String groupCode) {
        // Both parameters are required, so Spring rejects a request without groupCode before this
        // method runs. A wildcard delete of every group of a table is not possible through this
        // endpoint.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            metaAdminService.deleteGroupByCode(tableName, groupCode);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 重命名分组代码
     */
    @PostMapping("/groups/rename")
    public BaseResponse renameGroupCode(@RequestParam String tableName,
                                        @RequestParam String oldCode,
                                        @RequestParam String newCode) {
        // All three values arrive as request parameters on a POST, not in a JSON body. Clients
        // must send them as query or form fields.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Rejections of the new code surface as IllegalArgumentException and are reported
            // without a stack trace.
            metaAdminService.renameGroupCode(tableName, oldCode, newCode);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    // ==================== 对象信息管理 ====================

    /**
     * 获取未在 objectinfo 注册的表和视图列表
     */
    @GetMapping("/objectinfo/unregistered")
    public BaseResponse getUnregisteredTables() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike /tables, this returns bare name strings. A client can use one as the
            // tableName for /dbColumns before registering it through the objectinfo endpoints.
            List<String> tables = metaAdminService.getUnregisteredTables();
            response.setData(tables);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 保存对象信息
     */
    @PostMapping("/objectinfo/save")
    public BaseResponse saveObjectinfo(@RequestBody ModelObjectinfo objectinfo) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // As with saveField, the service's returned instance is sent to the client, so data
            // reflects what was stored rather than what was posted.
            ModelObjectinfo saved = metaAdminService.saveObjectinfo(objectinfo);
            response.setData(saved);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 导出生成 SQL 脚本
     */
    @GetMapping("/exportSql")
    public BaseResponse exportSql(@RequestParam String tableName) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The generated script is returned as a plain string in data, not as a file download.
            String sql = metaAdminService.exportMetaSql(tableName);
            response.setData(sql);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 添加对象元数据及其字段
     */
    @PostMapping("/objectinfo/addWithFields")
    public BaseResponse addTableWithFields(@RequestBody ModelObjectinfo objectinfo) {
        // The single request body carries both the object info and its fields. On failure data is
        // left unset, so the client receives no partially saved object.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Validation problems with the object info or its fields come back as
            // IllegalArgumentException messages.
            ModelObjectinfo saved = metaAdminService.addTableWithFields(objectinfo);
            response.setData(saved);
        } catch (IllegalArgumentException e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }
}
