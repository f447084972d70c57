/*
 * Tests ZipUtilsEx.doZip and two GwFileUtils helpers on temporary folders. doZip must store
 * entries under the zipped folder's own name with its tree below, and must close each file it
 * reads. Entries must be named from the root folder even when a parent folder has the same name.
 * formatFileSize picks a 1024-based unit with two decimals, and verifyFieType checks file
 * extensions against a type list.
 */
package com.garralin.base.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.constants.FileTypeConstants;
import com.garralin.base.support.util.GwFileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class ZipAndFileUtilsTest {

    @Test
    void doZipKeepsTreeUnderFolderName(@TempDir Path dir) throws Exception {
        // Builds out/a.txt and out/sub/b.txt; the expected count of two shows that directories get
        // no entries of their own.
        Path root = Files.createDirectories(dir.resolve("out/sub"));
        Files.write(dir.resolve("out/a.txt"), new byte[]{1, 2, 3});
        Files.write(root.resolve("b.txt"), new byte[]{4});
        File zip = dir.resolve("out.zip").toFile();
        new ZipUtilsEx().doZip(dir.resolve("out").toString(), zip.getPath());
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        assertEquals(2, entries.size());
        assertArrayEquals(new byte[]{1, 2, 3}, entries.get("out/a.txt"));
        assertArrayEquals(new byte[]{4}, entries.get("out/sub/b.txt"));
        // Each file read is closed again: no descriptor of this process points into the folder.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // Lists the process's open descriptors through /proc/self/fd, so this check needs a
            // Linux-style /proc.
            for (Path fd : fds) {
                // getCanonicalPath resolves each descriptor link. The folder is taken through
                // toRealPath, so a symlinked temp directory is compared in the same resolved form.
                assertFalse(fd.toFile().getCanonicalPath().startsWith(dir.toRealPath().resolve("out").toString()));
            }
        }
    }

    @Test
    void doZipTrimsAtTheRootFolderNotAnEarlierSameName(@TempDir Path dir) throws Exception {
        // The path is dir/data/data, so "data" occurs twice. The entry must be cut at the last
        // occurrence, giving "data/a.txt" rather than "data/data/a.txt".
        Path root = Files.createDirectories(dir.resolve("data/data"));
        Files.write(root.resolve("a.txt"), new byte[]{7});
        File zip = dir.resolve("data.zip").toFile();
        new ZipUtilsEx().doZip(root.toString(), zip.getPath());
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            assertEquals("data/a.txt", in.getNextEntry().getName());
        }
    }

    @Test
    void fileSizeIsFormattedByUnit(@TempDir Path dir) throws Exception {
        File file = dir.resolve("f").toFile();
        // setLength sets the file size without writing any content, so each size below costs
        // nothing to build.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 1536 / 1024 = 1.5, shown as "1.50KB".
            raf.setLength(1536);
            assertEquals("1.50KB", GwFileUtils.formatFileSize(file));
            raf.setLength(3L * 1024 * 1024);
            assertEquals("3.00MB", GwFileUtils.formatFileSize(file));
            // 5 * 1024^3 / 2 is 2.5 GiB, shown as "2.50GB". The 3L and 5L literals make the
            // products long, so they do not overflow int.
            raf.setLength(5L * 1024 * 1024 * 1024 / 2);
            assertEquals("2.50GB", GwFileUtils.formatFileSize(file));
        }
    }

    @Test
    void fileTypesAreChecked() {
        // The upper-case "JPG" must still count as an image, so the extension match ignores case.
        MultipartFile photo = new MockMultipartFile("f", "photo.JPG", null, new byte[1]);
        assertTrue(GwFileUtils.verifyFieType(photo, FileTypeConstants.IMAGE));
        // A name with no extension fails the check.
        assertFalse(GwFileUtils.verifyFieType(new MockMultipartFile("f", "photo", null, new byte[1]), FileTypeConstants.IMAGE));
        // The array form fails when any one file is not of the type, here a.txt next to the photo.
        assertFalse(GwFileUtils.verifyFieType(new MultipartFile[]{photo,
                new MockMultipartFile("f", "a.txt", null, new byte[1])}, FileTypeConstants.IMAGE));
        assertTrue(GwFileUtils.verifyFieType(new MockMultipartFile("f", "clip.mp4", null, new byte[1]), FileTypeConstants.VIDEO));
    }
}
