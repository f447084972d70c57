/*
 * Gives subclass services an injected DbTimeService and a currentTime helper that asks it for the
 * database's current time.
 */
package com.garralin.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务基类
 */
public class BaseService {
    @Autowired
    DbTimeService dbTimeService;

    /**
     * 从数据库获取当前时间
     * @return 数据库当前时间
     */
    public Date currentTime(){
        return dbTimeService.getCurrentTime();
    }

}
