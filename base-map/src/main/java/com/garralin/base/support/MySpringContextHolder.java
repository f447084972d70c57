/*
 * Keeps the Spring ApplicationContext in a static field so code outside Spring can look up beans,
 * plus a static key-value map for shared objects. Spring sets the context through
 * setApplicationContext when this bean is created and clears it through destroy on shutdown. Every
 * lookup before that, or after clearing, throws IllegalStateException. The map does not depend on
 * the context and keeps its entries after clearHolder.
 */
package com.garralin.base.support;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 以静态变量保存ApplicationContext,可在任何代码任何地方任何时候取出ApplicaitonContext.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class MySpringContextHolder implements ApplicationContextAware,
		DisposableBean {

	private static ApplicationContext applicationContext = null;//NOSONAR
	/**
	 * Shared by the whole process; nothing in the class removes entries, so a value stays until
	 * its key is overwritten.
	 */
	private static final HashMap mapContainer=new HashMap();
	private static final Logger LOGGER = Logger
			.getLogger(MySpringContextHolder.class);

	/**
	 * 取得存储在静态变量中的ApplicationContext.
	 */
	public static ApplicationContext getApplicationContext() {
		assertContextInjected();
		return applicationContext;
	}

	/**
	 * 从静态变量applicationContext中取得Bean, 自动转型为所赋值对象的类型.
	 */
	public static <T> T getBean(String name) {
		LOGGER.debug("从SpringContextHolder中取出Bean:" + name);
		assertContextInjected();
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) applicationContext.getBean(name);
	}

	/**
	 * 从静态变量applicationContext中取得Bean, 自动转型为所赋值对象的类型.
	 */
	public static <T> T getBeanById(String beanId) {
		LOGGER.debug("从SpringContextHolder中取出Bean:" + beanId);
		assertContextInjected();
		// Looks the bean up by name, exactly as getBean(String) does.
		return (T) applicationContext.getBean(beanId);
	}

	/**
	 * 从静态变量applicationContext中取得Bean, 自动转型为所赋值对象的类型.
	 */
	public static <T> T getBean(Class<T> requiredType) {
		assertContextInjected();
		return applicationContext.getBean(requiredType);
	}

	/**
	 * 清除SpringContextHolder中的ApplicationContext为Null.
	 */
	public static void clearHolder() {
		LOGGER.debug("清除SpringContextHolder中的ApplicationContext:"
				+ applicationContext);
		applicationContext = null;
	}

	/**
	 * 实现ApplicationContextAware接口, 注入Context到静态变量中.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		// A later injection replaces the stored context; the earlier one is only logged.
		if (MySpringContextHolder.applicationContext != null) 
			LOGGER.warn("SpringContextHolder中的ApplicationContext被覆盖, 原有ApplicationContext为:"
					+ MySpringContextHolder.applicationContext);
		
		MySpringContextHolder.applicationContext = applicationContext; 
	}

	/**
	 * 实现DisposableBean接口, 在Context关闭时清理静态变量.
	 */
	public void destroy() throws Exception {
		clearHolder();
	}

	/**
	 * 检查ApplicationContext不为空.
	 * 
	 */
	private static void assertContextInjected() {
		if (applicationContext == null)// NOSONAR
			throw new IllegalStateException(
					"applicaitonContext属性未注入, 请在applicationContext.xml中定义SpringContextHolder.");
	}

	/**
	 * 根据指定key,获取HashMap容器中存放的对象
	 * 
	 * @param key
	 * @return obj
	 */
	public static Object getAttribute(String key) {
		return mapContainer.get(key);

	}

	/**
	 * 将对象以key-value的键值对存入HashMap容器
	 * 
	 * @param key
	 * @param obj
	 */
	public static void setAttribute(String key, Object obj) {
		// Blank keys (null, empty or whitespace only) are silently ignored; null values are
		// stored.
		if (!StringUtils.isBlank(key))
			mapContainer.put(key, obj);
	}

}
