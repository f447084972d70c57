/*
 * Extends BaseResponse with a single data payload of any type, exposed through a plain getter and
 * setter.
 */
package com.garralin.base.dto;

/**
 * A response that carries data.
 */
public class BaseObjectResponse extends BaseResponse {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
