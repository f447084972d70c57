/*
 * Spring component exposing feature switches and a data storage path read from properties; the
 * switches default to false. Until initStorePath runs, storePath() returns the raw property, which
 * may be empty.
 */
package com.garralin.base.config;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 基础配置类
 */
@Component
public class BaseConfig {

    //不加载ocr服务
    @Value("${disable-ocr:false}")
    public boolean disableOcr;

    // 不加载短信服务
    @Value("${disable-sms:false}")
    public boolean disableSms;

    // 不加载印章服务
    @Value("${disable-ess:false}")
    public boolean disableEss;

    //不加载web服务
    @Value("${disable-web:false}")
    public boolean disableWeb;

    //数据存放位置
    @Value("${store-path:}")
    private String storePath;

    public void initStorePath() {
        // 如果数据存放路径为空，则取当前路径
        String path;
        if (StrUtil.isNotEmpty(storePath)) {
            path = storePath;
        } else {
            String dirName = "data-store";
            try {
                // With no store-path set, a data-store folder under the canonical working
                // directory is used, or one under the system temp directory if resolving that path
                // fails.
                path = new File(".").getCanonicalPath() + File.separator + dirName;
            } catch (Exception e) {
                path = new File(System.getProperty("java.io.tmpdir"), dirName).getPath();
            }
        }
        // 检查配置路径
        if (!path.endsWith(File.separator)) {
            // A trailing separator lets callers append file names directly.
            path += File.separator;
        }
        FileUtil.mkdir(path);
        storePath = path;
    }

    public String storePath() {
        return storePath;
    }
}
