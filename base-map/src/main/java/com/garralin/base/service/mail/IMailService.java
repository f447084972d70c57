/*
 * Declares mail operations: sending an HTML message to one recipient, and building
 * approval-reminder HTML from user names, an operation type and service details.
 */
package com.garralin.base.service.mail;

public interface IMailService {

    public abstract void sendMail(String subject, String content,
                                  String to);

    public abstract String mailTemplate(String approvalUserName,
                                        String currentUserName, Integer type, String svrName,
                                        String svrUrl);
}
