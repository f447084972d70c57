/*
 * Copies an uploaded multipart file or a remote SMB file into local storage under
 * baseConfig.storePath(), each inside a freshly generated random subfolder, and returns the new
 * local File. An IOException while copying is rethrown as an unchecked RuntimeException carrying
 * the original message.
 */
package com.garralin.base.helper;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import com.garralin.base.config.BaseConfig;

import java.io.File;
import java.io.IOException;

import javax.annotation.Resource;

import jcifs.smb.SmbFile;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件公用处理类
 */
@Component
public class FileHelper {

    @Resource
    private BaseConfig baseConfig;


    /**
     * MultipartFile转File
     */
    public File toFile(MultipartFile multipartFile) {
        // Only the last path segment of the client-supplied name is kept, so any directories it
        // names are dropped.
        String name = FileUtil.getName(multipartFile.getOriginalFilename());
        // Each file gets a folder of its own, so two of the same name don't overwrite each other.
        File file = new File(baseConfig.storePath() + IdUtil.fastSimpleUUID() + File.separator + name);
        // The random folder is new, so it is created before the transfer writes into it.
        FileUtil.mkParentDirs(file);
        try {
            multipartFile.transferTo(file);
        } catch (IOException e) {
            throw new RuntimeException("保存文件失败 : " + e.getMessage());
        }
        return file;
    }

    /**
     * SmbFile转File
     */
    public File toFile(SmbFile smbFile) {
        String name = FileUtil.getName(smbFile.getName());
        File file = new File(baseConfig.storePath() + IdUtil.fastSimpleUUID() + File.separator + name);
        try {
            FileUtil.writeFromStream(smbFile.getInputStream(), file);
        } catch (IOException e) {
            throw new RuntimeException("保存文件失败 : " + e.getMessage());
        }
        return file;
    }
}
