/*
 * Works like the Long snowflake generator but returns each id as its decimal string, for entities
 * whose key is text. The worker is built on first use and reused by later calls on this instance.
 * configure ignores all mapping parameters.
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

public class SnowFlakeIdStrGenerator implements IdentifierGenerator, Configurable {

    private SnowflakeIdWorker worker = null;

    @Override
    public void configure(Type type, Properties params, Dialect d) throws MappingException {

    }

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        Long uid = getWorker().nextId();
        return uid.toString();
    }

    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }
}
