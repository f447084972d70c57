/*
 * Extends the base response with a numeric code that starts as StatusConstants.success. The mark
 * methods set the inherited status text and the code together. buildFailuaResponse creates a fresh
 * response that already carries failure status, a caller-chosen code and the message.
 */
package com.garralin.base.dto;

import com.garralin.base.constants.StatusConstants;

public class BaseResponseEx extends BaseResponse {
    protected Integer code = StatusConstants.success;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 标记处理失败
     */
    public void markFailure() {
        status = "FAILURE";
        code = StatusConstants.failure;
    }

    /**
     * 标记未登录
     */
    public void markNoLogin() {
        status = "NEEDLOGIN";
        code = StatusConstants.nologin;
    }

    /**
     * 标记无权限
     */
    public void markNoPermisson() {
        // Uses the same status text as markFailure, so only the code tells a missing permission
        // apart from a general failure.
        status = "FAILURE";
        code = StatusConstants.nopermisson;
    }

    /**
     * 构建失败响应，传递失败的错误信息
     *
     * @param error 错误消息
     * @param code  错误码
     * @return 失败响应
     */
    public static BaseResponseEx buildFailuaResponse(String error, Integer code) {
        BaseResponseEx response = new BaseResponseEx();
        response.setStatus("FAILURE");
        response.setCode(code);
        response.setMessage(error);
        return response;
    }
}
