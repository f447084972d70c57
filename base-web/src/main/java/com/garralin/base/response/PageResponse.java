/*
 * Paged response body holding one page of items, a total count and optional statistics. from
 * builds the body, and ok builds the same body wrapped in an HTTP 200 ResponseEntity. No factory
 * fills statistics, so that field stays null unless set.
 */
package com.garralin.base.response;

import com.garralin.base.dto.StatisticDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;

/**
 * 分页响应数据
 */
public class PageResponse<T> extends BaseResponse {

    private List<T> data;

    private Long total;

    private List<StatisticDTO> statistics;

    /**
     * Data is only the current page's content, while total counts all matching elements: page 2 of
     * size 10 over 25 rows gives 10 items and total 25.
     */
    public static <T> PageResponse<T> from(Page<T> page) {
        PageResponse<T> pageResponse = new PageResponse<>();
        pageResponse.setStatus(BaseResponse.OK);
        pageResponse.setData(page.get().collect(Collectors.toList()));
        pageResponse.setTotal(page.getTotalElements());
        return pageResponse;
    }

    /**
     * Builds the same body as from(Page) but returns it directly as an HTTP 200 entity.
     */
    public static <T> ResponseEntity<BaseResponse> ok(Page<T> page) {
        PageResponse<T> pageResponse = new PageResponse<>();
        pageResponse.setStatus(BaseResponse.OK);
        pageResponse.setData(page.get().collect(Collectors.toList()));
        pageResponse.setTotal(page.getTotalElements());
        return ResponseEntity.ok(pageResponse);
    }

    public static <T> PageResponse<T> from(long total, List<T> data) {
        PageResponse<T> pageResponse = new PageResponse<>();
        pageResponse.setStatus(BaseResponse.OK);
        pageResponse.setData(data);
        // The long total is autoboxed into the Long field.
        pageResponse.setTotal(total);
        return pageResponse;
    }

    public static <T> ResponseEntity<BaseResponse> ok(long total, List<T> data) {
        return ResponseEntity.ok(PageResponse.from(total, data));
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public List<StatisticDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<StatisticDTO> statistics) {
        this.statistics = statistics;
    }
}
