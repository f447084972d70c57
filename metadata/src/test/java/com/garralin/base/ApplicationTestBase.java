/*
 * Base for tests that run the whole application. It supplies MockMvc, the shared ObjectMapper and
 * a JdbcTemplate, plus helpers to send JSON, read JSON replies and clean up tables.
 */
package com.garralin.base;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Starts the real BaseApplication against the local garralin database (one context for all tests;
 * mail goes to the GreenMail port, the proxy forwards to localhost alone).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"spring.mail.port=3025",
        "proxy.allowed-hosts=localhost"})
@AutoConfigureMockMvc
public abstract class ApplicationTestBase {

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected ObjectMapper objectMapper;
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    // Fails the test unless the status is 200, and decodes the body as UTF-8 explicitly so
    // non-ASCII text parses the same whatever charset the response declares.
    protected JsonNode call(MockHttpServletRequestBuilder request) throws Exception {
        return objectMapper.readTree(mockMvc.perform(request).andExpect(status().isOk()).andReturn()
                .getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected MockHttpServletRequestBuilder postJson(String url, Object body) throws Exception {
        // Serialises the body with the application's own ObjectMapper, so requests match the JSON
        // the server expects.
        return MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
                .content(objectMapper.writeValueAsString(body));
    }

    /**
     * Drops the tables and every metadata row that names them.
     */
    protected void dropTables(String... tables) {
        for (String table : tables) {
            // Table names are joined into the SQL text rather than bound, so callers must pass
            // plain identifiers; IF EXISTS lets a test drop tables it may never have created.
            jdbcTemplate.execute("DROP TABLE IF EXISTS " + table);
            for (String meta : new String[]{"tb_model_objectinfo", "tb_model_fields", "tb_model_group"}) {
                // The metadata rows are matched on f_tablename through a bound parameter.
                jdbcTemplate.update("DELETE FROM " + meta + " WHERE f_tablename = ?", table);
            }
        }
    }
}
