package com.garralin.base.metadata.vo;

import java.util.Map;

/**
 * Outcome of ModelManageService.checkValid: whether the record may be stored, why not, and the
 * record checked.
 */
@lombok.Data
public class ModelCheckResult {
    private boolean valid;
    private String msg;
    private Map<String, Object> data;
}
