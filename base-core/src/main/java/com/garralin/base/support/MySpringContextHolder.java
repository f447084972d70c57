/*
 * Keeps the Spring ApplicationContext in a static field so code outside injection can look up
 * beans, and holds a static key-value map for shared attributes. Spring calls
 * setApplicationContext when the holder is registered as a bean, and calls destroy on shutdown,
 * which clears the context. Every bean lookup made before injection or after destroy throws
 * IllegalStateException. The attribute map does not depend on the context and keeps its entries
 * after clearHolder.
 */
package com.garralin.base.support;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class MySpringContextHolder implements ApplicationContextAware, DisposableBean {

    private static ApplicationContext applicationContext = null;//应用上下文

    private static HashMap mapContainer = new HashMap();//存放key-value

    private static Logger LOGGER = org.apache.log4j.Logger.getLogger(MySpringContextHolder.class);

    public static ApplicationContext getApplicationContext() {
        assertContextInjected();
        return applicationContext;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        LOGGER.debug("从SpringContextHolder中取出Bean:" + name);
        assertContextInjected();
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment rather than here.
        return (T) applicationContext.getBean(name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBeanById(String beanId) {
        LOGGER.debug("从SpringContextHolder中取出Bean:" + beanId);
        assertContextInjected();
        // Performs the same lookup as getBean(String), treating the id as a bean name.
        return (T) applicationContext.getBean(beanId);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> requiredType) {
        assertContextInjected();
        return applicationContext.getBean(requiredType);
    }

    public static void clearHolder() {
        LOGGER.debug("清除SpringContextHolder中的ApplicationContext:"
                + applicationContext);
        // Only the context is cleared, and attributes stored through setAttribute remain.
        applicationContext = null;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {

        // A second injection, for example from another context, replaces the first, and only a
        // warning is logged.
        if (MySpringContextHolder.applicationContext != null) {
            LOGGER.warn("SpringContextHolder中的ApplicationContext被覆盖, 原有ApplicationContext为:" + MySpringContextHolder.applicationContext);
        }

        MySpringContextHolder.applicationContext = applicationContext; //NOSONAR
    }

    @Override
    public void destroy() throws Exception {
        MySpringContextHolder.clearHolder();
    }

    private static void assertContextInjected() {
        if (applicationContext == null) {
            throw new IllegalStateException("applicaitonContext属性未注入, 请在applicationContext.xml中定义SpringContextHolder.");
        }
    }

    public static Object getAttribute(String key) {
        // Returns null both for unknown keys and for keys that were stored with a null value.
        return mapContainer.get(key);
    }

    public static void setAttribute(String key, Object obj) {
        // Blank keys (null, empty or whitespace only) are dropped without notice, so getAttribute
        // for a blank key always returns null.
        if (!StringUtils.isBlank(key)) {
            mapContainer.put(key, obj);
        }
    }
}
