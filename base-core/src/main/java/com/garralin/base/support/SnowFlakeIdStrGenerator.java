/*
 * Hibernate identifier generator that returns the next snowflake id as a decimal string, so entity
 * ids are strings. Both generate overloads share one worker created on first use, and configure
 * reads no parameters.
 */
package com.garralin.base.support;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class SnowFlakeIdStrGenerator implements IdentifierGenerator, Configurable {

    private SnowflakeIdWorker worker = null;

    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
    }

    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        Long uid = getWorker().nextId();
        return uid.toString();
    }

    /**
     * Creates the worker on the first call and keeps it in the field for later ids.
     */
    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }

    /**
     * Overload for SharedSessionContractImplementor; it uses the same worker and returns the same
     * string form.
     */
    @Override
    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o) throws HibernateException {
        Long uid = getWorker().nextId();
        return uid.toString();
    }
}
