/*
 * Supplies Hibernate entity ids as Long values drawn from a SnowflakeIdWorker. The worker is
 * created on the first generate call and reused for every later id from this generator instance.
 * configure ignores its mapping parameters, so the worker is always built with its no-argument
 * constructor.
 */
package com.garralin.base.support;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

public class SnowFlakeIdGenerator implements IdentifierGenerator, Configurable {

    private SnowflakeIdWorker worker = null;

    @Override
    public void configure(Type type, Properties params, Dialect d) throws MappingException {

    }

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        Long uid = getWorker().nextId();
        return uid;
    }

    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }
}
