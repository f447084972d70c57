/*
 * Runs helper beans inside the Spring test context and checks three of them: saving an uploaded
 * file under the configured store path, reading keys from the shipped property files, and
 * measuring a polygon's area on the ellipsoid. Console output is captured for the whole class so
 * that one test can check what property loading prints.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.core.io.FileUtil;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.helper.FileHelper;
import com.garralin.base.support.ellipsoid.TerranAreaCGCS2000;
import com.garralin.base.support.util.PropertyUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.web.MockMultipartFile;

@ExtendWith(OutputCaptureExtension.class)
class HelpersInContextTest extends ApplicationTestBase {

    @Autowired
    private FileHelper fileHelper;
    @Autowired
    private BaseConfig baseConfig;
    @Autowired
    private TerranAreaCGCS2000 terranAreaCGCS2000;

    @Test
    void uploadIsSavedUnderStorePathByItsOwnName() throws Exception {
        // The upload name carries a relative directory part, but the assertions expect only the
        // last name segment, stored one folder below the store path.
        File file = fileHelper.toFile(new MockMultipartFile("f", "../dir/report.txt", null, new byte[]{5, 6}));
        // A second upload of the same name gets its own folder and leaves the first intact.
        File second = fileHelper.toFile(new MockMultipartFile("f", "report.txt", null, new byte[]{7}));
        try {
            assertEquals("report.txt", file.getName());
            // The grandparent check pins the layout: store path, then a folder per upload, then
            // the file under its own name.
            assertEquals(new File(baseConfig.storePath()), file.getParentFile().getParentFile());
            assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(file.toPath()));
            assertArrayEquals(new byte[]{7}, Files.readAllBytes(second.toPath()));
        } finally {
            // Cleanup runs in finally so that the upload folders are removed even when an
            // assertion fails; deleting the parent folder removes the file with it.
            FileUtil.del(file.getParentFile());
            FileUtil.del(second.getParentFile());
        }
    }

    @Test
    void propertiesAreReadFromShippedFiles(CapturedOutput output) {
        assertEquals("noreply@localhost", PropertyUtil.getProperty("mail.from"));
        assertNull(PropertyUtil.getProperty("no.such.key"));
        assertEquals("fallback", PropertyUtil.getProperty("no.such.key", "fallback"));
        // The three-argument form names the property file first, then the key, then the default.
        assertEquals("8080", PropertyUtil.getProperty("application", "server.port", "0"));
        // Reading the properties must not print their contents to the console, so the captured
        // output must not hold this line.
        assertFalse(output.getAll().contains("password=garralin"));
        // A file that does not exist gives the default instead of an error, the same as a missing
        // key does in an existing file.
        assertEquals("fallback", PropertyUtil.getProperty("no-such-file", "key", "fallback"));
        assertEquals("fallback", PropertyUtil.getProperty("application", "no.such.key", "fallback"));
    }

    @Test
    void areaBeanMeasuresOnTheEllipsoid() throws Exception {
        Geometry polygon = new WKTReader().read("POLYGON ((116.21278950384274 39.90557982319698, 116.21177234433465 39.90610963061354, "
                + "116.21106912279264 39.90264172209895, 116.21399502548638 39.902612822554126, 116.21629305278306 39.905011479365406, "
                + "116.21278950384274 39.90557982319698))");
        polygon.setSRID(4490);
        // The tolerance is 0.05% of the expected area, about 52.8 for 105658.5.
        assertEquals(105658.5, terranAreaCGCS2000.area(polygon), 105658.5 * 0.0005);
    }
}
