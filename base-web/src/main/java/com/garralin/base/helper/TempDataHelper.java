/*
 * In-memory store of named byte arrays, each kept under a random UUID string key with an absolute
 * expiry time. save returns the key. get returns the entry even after it has expired, and only
 * check removes expired entries.
 */
package com.garralin.base.helper;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.IdUtil;

import com.garralin.base.dto.TempData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 临时数据处理类
 */
@Component
public class TempDataHelper {

    private final Map<String, TempData> map = new ConcurrentHashMap<>();

    @Value("${ess-save-seconds:300}")
    private long saveSeconds;


    /**
     * 保存数据
     */
    public String save(String name, byte[] data) {
        // Configured seconds become milliseconds: the default 300 gives 300000 ms.
        return save(name, data, saveSeconds * 1000L);
    }

    /**
     * 保存数据并指定保存时间
     */
    public String save(String name, byte[] data, long keep) {
        Assert.notNull(data, "数据不能为空");
        // 默认最多保存10分钟
        long saveMax = 10 * 60 * 1000L;
        // A keep time that is not positive or exceeds 600000 ms is clamped to ten minutes, so both
        // 0 and 900000 become 600000.
        if (keep <= 0 || keep > saveMax) {
            keep = saveMax;
        }
        TempData tempData = new TempData(name, System.currentTimeMillis() + keep, data);
        String key = IdUtil.fastSimpleUUID();
        map.put(key, tempData);
        return key;
    }

    /**
     * 读取临时数据
     */
    public TempData get(String key) {
        return map.get(key);
    }

    /**
     * 检查过期并移除过期数据
     */
    public void check() {
        // ConcurrentHashMap permits removing entries while forEach runs.
        map.forEach((k, v) -> {
            if (v.getExpire() <= System.currentTimeMillis()) {
                map.remove(k);
            }
        });
    }
}
