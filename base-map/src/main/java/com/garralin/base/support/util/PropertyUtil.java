/*
 * Reads .properties files from the classpath and caches each one by name in a Hashtable, so a file
 * is read at most once while it stays cached. The class initializer loads "appSetting" up front.
 * Each getProperty call takes the cached Properties and loads the file first if no entry exists
 * yet. A missing file is cached as an empty Properties object, so later lookups return null or the
 * default value without reading again. After an IOException nothing is cached, so the next lookup
 * tries the load again.
 */
package com.garralin.base.support.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * properties文件工具类
 *
 */
public class PropertyUtil {

    private final static Logger logger = Logger.getLogger(PropertyUtil.class);
    /**
     * 缓存properties文件映射的属性对象，避免反复读文件
     */
    private final static Map<String, Properties> cacheProps = new Hashtable<String, Properties>();

    /**
     * 加载默认的appSetting.properties文件
     */
    static {
        loadProps("appSetting");
    }

    /**
     * 加载并缓存properties文件对象
     * @param propName 需要加载的properties文件名称
     */
    private synchronized static void loadProps(String propName){
        Properties props = new Properties();
        InputStream in = null;
        try {
            // 获取需要加载的properties文件输入流
            in = PropertyUtil.class.getClassLoader().getResourceAsStream(propName + ".properties");
            // A null stream means the resource is absent, and throwing here sends control to the
            // catch that caches an empty object.
            if (null == in) {
                throw new FileNotFoundException(propName + ".properties");
            }
            props.load(in);
            // 将加载的properties文件对象进行缓存
            cacheProps.put(propName, props);
        } catch (FileNotFoundException e) {
            logger.error("properties文件未找到");
            // A missing file is cached empty, so lookups give their default value.
            cacheProps.put(propName, props);
        } catch (IOException e) {
            logger.error("出现IOException");
        }finally{
            try {
                // The stream is closed only if it was opened, which also covers the missing-file
                // path.
                if(null != in){
                    in.close();
                }
            } catch (IOException e) {
                logger.error("jdbc.properties文件流关闭出现异常");
            }
        }
        logger.info("加载properties文件内容完成...........");
        // Only the key set is logged, not the values.
        logger.info("properties文件内容：" + props.keySet());
    }

    /**
     * 根据需要加载的properties的key获取属性值
     * @param key
     * @return
     */
    public static String getProperty(String key){
        Properties props = cacheProps.get("appSetting");
        if(null == props){
            loadProps("appSetting");
            props = cacheProps.get("appSetting");
        }
        // Returns null when the key is absent from appSetting.
        return props.getProperty(key);
    }

    /**
     * 根据需要加载的properties的key获取属性值
     * @param key
     * @return
     */
    public static String getProperty(String key,String defaultValue){
        Properties props = cacheProps.get("appSetting");
        if(null == props){
            loadProps("appSetting");
            props = cacheProps.get("appSetting");
        }
        return props.getProperty(key,defaultValue);
    }

    /**
     * 根据需要加载的properties的key获取属性值
     * @param key
     * @return
     */
    public static String getProperty(String propName,String key,String defaultValue){
        // The propName is the file name without ".properties", and it is also the cache key.
        Properties props = cacheProps.get(propName);
        if(null == props){
            loadProps(propName);
            props = cacheProps.get(propName);
        }
        return props.getProperty(key,defaultValue);
    }
}
