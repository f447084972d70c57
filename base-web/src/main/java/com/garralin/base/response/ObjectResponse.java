/*
 * Response body carrying one arbitrary object as its data.
 */
package com.garralin.base.response;

import org.springframework.http.ResponseEntity;

/**
 * 对象类型的响应数据
 */
public class ObjectResponse extends BaseResponse {

    private Object data;

    /**
     * Sets status to OK and returns the response as an HTTP 200 entity; data may be any object,
     * including null.
     */
    public static ResponseEntity<BaseResponse> ok(Object data) {
        ObjectResponse objectResponse = new ObjectResponse();
        objectResponse.setData(data);
        objectResponse.setStatus(BaseResponse.OK);
        return ResponseEntity.ok(objectResponse);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
