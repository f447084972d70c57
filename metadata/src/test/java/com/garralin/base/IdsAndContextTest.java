/*
 * Checks three support pieces against the live context: the custom ID generator's per-table
 * counter, the database time reported by the base service, and the static context holder's bean
 * lookup and attribute store. The generator runs inside transactions that the TransactionTemplate
 * opens, and it uses the Hibernate session unwrapped from the injected EntityManager.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.metadata.service.MetaAdminService;
import com.garralin.base.service.BaseService;
import com.garralin.base.support.CustomIDGenerator;
import com.garralin.base.support.MySpringContextHolder;

import java.sql.Timestamp;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

class IdsAndContextTest extends ApplicationTestBase {

    @Autowired
    private EntityManager entityManager;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private ApplicationContext context;

    @Test
    void customIdGeneratorCountsPerTableAndField() {
        // The table and field parameters choose the counter row that the generator advances.
        Properties params = new Properties();
        params.put("table", "t_custom_id");
        params.put("field", "f_id");
        CustomIDGenerator generator = new CustomIDGenerator();
        // Only the parameters matter to this test, so the type and service registry arguments are
        // null.
        generator.configure(null, params, null);
        // The counter row is deleted before and after the test, so numbering starts fresh and
        // nothing is left behind.
        jdbcTemplate.update("DELETE FROM tb_sys_keyvalue WHERE f_tablename = 't_custom_id'");
        // Each call runs in its own transaction and unwraps the session inside it, so the second
        // value comes from the committed first one.
        Long first = transactionTemplate.execute(status -> (Long) generator.generate(
                entityManager.unwrap(SharedSessionContractImplementor.class), null));
        Long second = transactionTemplate.execute(status -> (Long) generator.generate(
                entityManager.unwrap(SharedSessionContractImplementor.class), null));
        // With no counter row present, the first value expected is 1000, and each later call adds
        // one.
        assertEquals(1000L, first);
        assertEquals(1001L, second);
        jdbcTemplate.update("DELETE FROM tb_sys_keyvalue WHERE f_tablename = 't_custom_id'");
    }

    @Test
    void baseServiceTellsDatabaseTime() {
        BaseService service = new BaseService();
        // The service is built with new rather than taken from the container, so autowireBean
        // fills in its dependencies.
        context.getAutowireCapableBeanFactory().autowireBean(service);
        // clock_timestamp returns the actual time even inside a transaction. Reading it before and
        // after the service call brackets the value, with 1 ms of slack on each side for rounding.
        Timestamp before = jdbcTemplate.queryForObject("select clock_timestamp()", Timestamp.class);
        long now = service.currentTime().getTime();
        Timestamp after = jdbcTemplate.queryForObject("select clock_timestamp()", Timestamp.class);
        assertTrue(now >= before.getTime() - 1 && now <= after.getTime() + 1);
    }

    @Test
    void contextHolderFindsBeansAndKeepsAttributes() {
        // The holder must give back the same singleton instance by name and by type as the context
        // does.
        MetaAdminService byName = MySpringContextHolder.getBean("metaAdminService");
        assertSame(context.getBean(MetaAdminService.class), byName);
        assertSame(byName, MySpringContextHolder.getBean(MetaAdminService.class));
        MySpringContextHolder.setAttribute("k", "v");
        MySpringContextHolder.setAttribute(" ", "blank");
        assertEquals("v", MySpringContextHolder.getAttribute("k"));
        // A blank key is expected to read back as null, even though a value was set under it.
        assertEquals(null, MySpringContextHolder.getAttribute(" "));
    }
}
