package com.garralin.base.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Data kept by TempDataHelper until expire (epoch milliseconds).
 */
@Getter
@AllArgsConstructor
public class TempData {
    private String name;
    private long expire;
    private byte[] data;
}
