/*
 * Hands Hibernate identifiers produced by a SnowflakeIdWorker that is created on first use.
 * configure ignores its parameters, so each generator instance builds its own worker through that
 * class's no-argument constructor.
 */
package com.garralin.base.support;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public class SnowFlakeIdGenerator implements IdentifierGenerator, Configurable  {
    private SnowflakeIdWorker worker = null;

    @Override public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
    }

    // 延迟创建 worker
    private SnowflakeIdWorker getWorker() {
        // The worker is built once per generator instance and reused for every later id.
        if(worker == null){
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o)
        throws HibernateException {
        return getWorker().nextId();
    }


}
