/*
 * Page response that also carries a continue id, built by copying a PageResponse's data and total.
 */
package com.garralin.base.response;

/**
 * 带Id的分页响应数据
 */
public class ContinuePageResponse<T> extends PageResponse<T> {

    private String continueId;

    /**
     * Status is forced to OK; statistics are not carried over, and the source data list is shared
     * rather than duplicated.
     */
    public static <T> ContinuePageResponse<T> fromPageResponse(PageResponse<T> pageResponse, String id) {
        ContinuePageResponse<T> response = new ContinuePageResponse<>();
        response.setStatus(OK);
        response.setData(pageResponse.getData());
        response.setTotal(pageResponse.getTotal());
        response.setContinueId(id);
        return response;
    }

    public String getContinueId() {
        return continueId;
    }

    public void setContinueId(String continueId) {
        this.continueId = continueId;
    }
}
