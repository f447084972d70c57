/*
 * Response body that adds a job id to the inherited response fields.
 */
package com.garralin.base.response;

import org.springframework.http.ResponseEntity;

/**
 * 任务ID的响应数据
 */
public class JobResponse extends BaseResponse {

    private String jobId;

    /**
     * Sets status to OK and wraps the response in an HTTP 200 ResponseEntity typed as
     * BaseResponse.
     */
    public static ResponseEntity<BaseResponse> ok(String jobId) {
        JobResponse jobResponse = new JobResponse();
        jobResponse.setJobId(jobId);
        jobResponse.setStatus(BaseResponse.OK);
        return ResponseEntity.ok(jobResponse);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
