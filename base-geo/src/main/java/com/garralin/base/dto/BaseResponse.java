package com.garralin.base.dto;

import com.garralin.base.constants.CommonConstants;

/**
 * Status and message of a call; a new response is OK until marked otherwise.
 */
public class BaseResponse {
    protected String status = CommonConstants.RESPONSE_STATUS_OK;
    protected String message;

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
