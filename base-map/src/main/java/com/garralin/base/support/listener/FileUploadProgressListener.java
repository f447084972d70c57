/*
 * Tracks commons-fileupload progress by keeping a Progress object in the HTTP session under a
 * per-upload key. Each constructor chooses the key (a work id if one is given, else
 * "upload-progress") and stores a new Progress there. The upload library then calls update, which
 * reads that same object back and writes the byte counts and item number into it. Construction
 * must therefore come before any update call.
 */
package com.garralin.base.support.listener;

import com.garralin.base.support.model.Progress;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;
import org.codehaus.plexus.util.StringUtils;

/**
 * 上传文件进度监听
 *
 */
public class FileUploadProgressListener implements ProgressListener{

    private HttpSession session;

    public static final String UploadStatus = "upload-progress";

    /**
     * The session key is shared by the constructor and update, so both touch the same Progress
     * object.
     */
    private String uploadTag = UploadStatus;

    public FileUploadProgressListener(HttpSession session){
        this.session = session;
        Progress progress = new Progress();
        // The work id comes from a "workId" session attribute set elsewhere, so concurrent uploads
        // in one session can use separate keys.
        if(session.getAttribute("workId")!=null){
            uploadTag = session.getAttribute("workId").toString();
        }
        session.setAttribute(uploadTag, progress);
    }

    public FileUploadProgressListener(HttpSession session,String workId){
        this.session = session;
        Progress progress = new Progress();
        // A null or blank workId keeps the default key "upload-progress".
        if(StringUtils.isNotBlank(workId)){
            uploadTag = workId;
        }
        session.setAttribute(uploadTag, progress);
    }
    public void update(long pBytesRead, long pContentLength, int pItems) {
        Progress status = (Progress)session.getAttribute(uploadTag);
        status.setBytesRead(pBytesRead);
        status.setContentLength(pContentLength);
        status.setItems(pItems);
        session.setAttribute(uploadTag, status);
    }

}
