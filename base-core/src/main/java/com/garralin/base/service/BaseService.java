/*
 * Gives subclasses the current time as reported by the injected DataBaseTimeService rather than
 * the local clock.
 */
package com.garralin.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 基础service，提供基础方法
 *
 *
 */
public class BaseService {

    @Autowired
    DataBaseTimeService dbTimeService;

    public Date currentTime() {
        return dbTimeService.getCurrentTime();
    }
}
