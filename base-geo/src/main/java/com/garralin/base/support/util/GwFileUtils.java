/*
 * Static helpers that format a file's byte length as a two-decimal KB, MB or GB string and check
 * uploaded files against allowed extensions, with the array overload delegating to the single-file
 * check.
 */
package com.garralin.base.support.util;

import java.io.File;
import java.text.DecimalFormat;

import org.springframework.web.multipart.MultipartFile;

public class GwFileUtils {

    /**
     * 将文件大小格式化为 KB、MB 或 GB 字符串
     * @param f
     * @return String
     */
    public static String formatFileSize(File f) {
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        String fileSizeString = "";
        // Sizes under 1 MiB are shown in KB, so 1536 bytes gives 1.50KB and an empty file gives
        // 0.00KB.
        if (f.length() < 1024 * 1024) {
            float temp = (float) f.length() / 1024;
            fileSizeString = df.format(temp) + "KB";
        } else if (f.length() < 1024 * 1024 * 1024) {
            float temp = (float) f.length() / (1024 * 1024);
            fileSizeString = df.format(temp) + "MB";
        } else {
            // Anything from 1 GiB up stays in GB, so 3 GiB gives 3.00GB.
            float temp = (float) f.length() / (1024 * 1024 * 1024);
            fileSizeString = df.format(temp) + "GB";
        }
        return fileSizeString;
    }
    /**
     * 校验上传文件的类型是否合法
     * @param  multipartFile
     * @param  trueFileType
     * @return Boolean
     **/
    public static Boolean verifyFieType(MultipartFile multipartFile,String[] trueFileType){
        String sourceFileName = multipartFile.getOriginalFilename();
        // 没有扩展名的文件视为不合法
        int dotIndex = sourceFileName == null ? -1 : sourceFileName.lastIndexOf(".");
        if(dotIndex < 0){
            return false;
        }
        // The extension keeps its dot, so allowed entries need it too: ".png" matches "a.PNG",
        // while "png" matches nothing.
        String uploadFileType = sourceFileName.substring(dotIndex);
        for(String aFileType:trueFileType){
            if(aFileType.equalsIgnoreCase(uploadFileType)){
                return true;
            }
        }
        return false;
    }
    /**
     * 校验上传文件的类型是否合法
     * @param  multipartFiles
     * @param  trueFileType
     * @return Boolean
     **/
    public static Boolean verifyFieType(MultipartFile[] multipartFiles,String[] trueFileType){
        // Stops at the first rejected file; an empty array yields true.
        for(MultipartFile multipartFile:multipartFiles){
           if(!verifyFieType(multipartFile,trueFileType)){
               return false;
           }
        }
        return true;
    }
}
