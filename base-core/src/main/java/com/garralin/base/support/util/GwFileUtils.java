/*
 * Formats a file's length as a two-decimal size string in KB, MB or GB, using 1024-based units.
 */
package com.garralin.base.support.util;

import java.io.File;
import java.text.DecimalFormat;

public class GwFileUtils {

    public static String formatFileSize(File file) {
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        String fileSize="";
        // Files below 1 MB are shown in KB, so 512 bytes gives 0.50KB. A file of 1,572,864 bytes
        // falls to the MB branch and gives 1.50MB.
        if (file.length()<1024 * 1024) {
            float ziplength=(float)file.length()/1024;
            fileSize=decimalFormat.format(ziplength) + "KB";
        } else if (file.length()<1024 * 1024 * 1024) {
            float ziplength=(float)file.length()/(1024*1024);
            fileSize=decimalFormat.format(ziplength) + "MB";
        } else {
            float ziplength=(float)file.length()/(1024*1024*1024);
            fileSize=decimalFormat.format(ziplength) + "GB";
        }
        return fileSize;
    }

}
