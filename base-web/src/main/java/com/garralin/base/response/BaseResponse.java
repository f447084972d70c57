/*
 * Builds Spring ResponseEntity replies whose body holds a status of "ok" or "error" plus a
 * message; the static factories pair each body with an HTTP status, while the no-argument
 * constructor and accessors let the body be built or read field by field.
 */
package com.garralin.base.response;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * 操作响应
 */
public class BaseResponse {
    /**
     * 成功
     */
    final static String OK = "ok";
    /**
     * 错误
     */
    final static String ERROR = "error";

    /**
     * 状态
     */
    private String status;
    /**
     * 错误信息
     */
    private String message;

    public static ResponseEntity<BaseResponse> ok() {
        // Success is sent as HTTP 200 with an empty message rather than null.
        return ResponseEntity.ok(new BaseResponse(OK, ""));
    }

    public static ResponseEntity<BaseResponse> error(String message) {
        // Without an explicit status, errors go out as 500.
        return new ResponseEntity<>(new BaseResponse(ERROR, message), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    public static ResponseEntity<BaseResponse> error(String message, HttpStatus httpStatus) {
        return new ResponseEntity<>(new BaseResponse(ERROR, message), httpStatus);
    }

    public static ResponseEntity<BaseResponse> error(String message, int statusCode) {
        // Takes a raw status code, so codes outside the HttpStatus enum can still be sent; no
        // headers are set.
        return new ResponseEntity<>(new BaseResponse(ERROR, message), null, statusCode);
    }

    public BaseResponse(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public BaseResponse() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
