/*
 * Groups lowercase file extensions, each with its leading dot, into public arrays by file
 * category, so callers can check a file name's suffix against one category. Some categories list
 * more than one extension, such as IMAGE with three.
 */
package com.garralin.base.constants;

public class FileTypeConstants {

    //图片
    public static final String[] IMAGE = {".png", ".jpg", ".jpeg"};
    //视频
    public static final String[] VIDEO = {".mp4"};
    //音频
    public static final String[] AUDIO = {".mp3"};
    //DOC
    public static final String[] DOC = {".docx", ".doc"};
    //ZIP
    public static final String[] ZIP = {".zip"};
    //RAR
    public static final String[] RAR = {".rar"};
    //EXCEL
    public static final String[] EXCEL = {".xlsx", ".xls"};
    //APK
    public static final String[] APK = {".apk"};
    //DB
    public static final String[] DB = {".db"};
    //TXT
    public static final String[] TXT = {".txt"};
    //SHAPE
    public static final String[] SHAPE = {".shp"};

}
