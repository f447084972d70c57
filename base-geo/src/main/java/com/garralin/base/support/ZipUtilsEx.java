/*
 * Writes a directory tree, or a single file, into a zip archive. doZip records the root folder's
 * name and the offset where that name starts in the path, opens the output stream and hands off to
 * handleDir. handleDir recurses through subfolders and copies each file through the shared buffer.
 * rootDir, rootStart and readedBytes are instance fields, so handleDir relies on doZip having set
 * rootStart before it runs.
 */
package com.garralin.base.support;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipUtilsEx extends ZipUtils {

    private Logger logger = Logger.getLogger(ZipUtils.class);

    private ZipEntry zipEntry;
    private static int bufSize;
    private byte[] buf;
    private int readedBytes;
    private String rootDir;
    private int rootStart;

    public ZipUtilsEx() {
        this(512);
    }

    /**
     * A bufSize of zero or less leaves buf null.
     */
    public ZipUtilsEx(int bufSize) {
        super(bufSize);
        if (bufSize > 0) {
            this.buf = new byte[bufSize];
        }
    }

    public void doZip(String zipDirectory, String zipFileName) {
        File zipDir = new File(zipDirectory);
        if (zipDir.exists()) {
            try {

                rootDir = zipDir.getName();
                // Offset where the root folder's name begins. For "/data/out", rootDir is "out"
                // and rootStart is 6, so "/data/out/sub" becomes "out/sub" in entry names.
                rootStart = zipDir.getPath().length() - rootDir.length();
                // try-with-resources closes the stream, which finishes the archive. An IOException
                // is logged and reported on stdout rather than thrown.
                try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)))) {
                    handleDir(zipDir, zipOut);
                }
                System.out.println("完成！");
            } catch (IOException e) {
                logger.error("", e);
                System.out.println(" 请输入正确的文件路径！");
            }
        } else {
            System.err.println("您输入的文件路径不存在！");
        }
    }

    private void handleDir(File dir, ZipOutputStream zipOut) throws IOException {
        FileInputStream fileIn;
        File[] files = null;
        if (dir.isDirectory()) {
            files = dir.listFiles();
            if (null != files && files.length == 0) {
                // An empty folder gets its own entry ending in '/'. That entry is built from the
                // full dir.toString(), not from the path trimmed by rootStart.
                zipOut.putNextEntry(new ZipEntry(dir.toString() + "/"));
                zipOut.closeEntry();
            } else {
                for (File fileName : files) {
                    if (fileName.isDirectory()) {
                        handleDir(fileName, zipOut);
                    } else {
                        fileIn = new FileInputStream(fileName);
                        String name = dir.getName();
                        String path = dir.getPath();
                        // Entry names for files are the parent folder's path from rootStart
                        // onward, then '/' and the file name.
                        path = path.substring(rootStart);
                        zipOut.putNextEntry(new ZipEntry(path + "/" + fileName.getName().toString()));
                        while ((readedBytes = fileIn.read(buf)) > 0) {
                            zipOut.write(buf, 0, readedBytes);
                        }
                        fileIn.close();
                        zipOut.closeEntry();
                    }

                }
            }
        } else if (dir.isFile()) {
            // 单个文件直接以文件名作为条目
            fileIn = new FileInputStream(dir);
            zipOut.putNextEntry(new ZipEntry(dir.getName().toString()));
            while ((readedBytes = fileIn.read(buf)) > 0) {
                zipOut.write(buf, 0, readedBytes);
            }
            fileIn.close();
            zipOut.closeEntry();
        }

    }
}
