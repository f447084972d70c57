/*
 * Checks how BaseConfig sets up its store path, the shape of the response wrappers, and DbType's
 * lookups with their fallback.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.database.DbType;
import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.ContinuePageResponse;
import com.garralin.base.response.JobResponse;
import com.garralin.base.response.PageResponse;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

class BaseConfigAndResponseTest {

    @Test
    void storePathIsCreatedWithSeparator(@TempDir Path dir) {
        BaseConfig config = new BaseConfig();
        // storePath is set by reflection to a nested path that does not exist yet, so
        // initStorePath must create both levels and append the trailing separator.
        ReflectionTestUtils.setField(config, "storePath", dir.resolve("a/b").toString());
        config.initStorePath();
        assertTrue(config.storePath().endsWith(File.separator));
        assertTrue(new File(config.storePath()).isDirectory());
    }

    @Test
    void responsesCarryStatusAndBody() {
        ResponseEntity<BaseResponse> ok = BaseResponse.ok();
        assertEquals(HttpStatus.OK, ok.getStatusCode());
        assertEquals("ok", ok.getBody().getStatus());
        assertEquals("", ok.getBody().getMessage());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, BaseResponse.error("x").getStatusCode());
        assertEquals(HttpStatus.NOT_FOUND, BaseResponse.error("x", HttpStatus.NOT_FOUND).getStatusCode());
        assertEquals(418, BaseResponse.error("x", 418).getStatusCodeValue());
        assertEquals("error", BaseResponse.error("x", 418).getBody().getStatus());

        // Page index 1 with size 2 over 5 elements: data is the page content c and d, while total
        // is the full count 5, not the content size.
        PageResponse<String> page = PageResponse.from(new PageImpl<>(Arrays.asList("c", "d"), PageRequest.of(1, 2), 5));
        assertEquals(Arrays.asList("c", "d"), page.getData());
        assertEquals(5L, page.getTotal());
        // fromPageResponse keeps the data and total and adds the continue id.
        ContinuePageResponse<String> next = ContinuePageResponse.fromPageResponse(page, "n1");
        assertEquals("n1", next.getContinueId());
        assertEquals(5L, next.getTotal());
        // The body is cast to JobResponse; it carries the job id and leaves the message null.
        JobResponse job = (JobResponse) JobResponse.ok("j1").getBody();
        assertEquals("j1", job.getJobId());
        assertNull(job.getMessage());
    }

    @Test
    void dbTypeFallsBackToPostgres() {
        assertEquals(DbType.KINGBASE, DbType.getByValue(3));
        // 42 matches no constant, so getByValue returns POSTGRES; forName likewise maps the
        // unknown name db2 to POSTGRES, while oracle matches ORACLE regardless of case.
        assertEquals(DbType.POSTGRES, DbType.getByValue(42));
        assertEquals(DbType.ORACLE, DbType.forName("oracle"));
        assertEquals(DbType.POSTGRES, DbType.forName("db2"));
    }
}
