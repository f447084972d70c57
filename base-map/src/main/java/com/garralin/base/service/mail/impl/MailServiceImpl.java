/*
 * Sends HTML mail through an injected JavaMailSender and builds the approval-reminder body that
 * callers pass in as content. Both the sender and a SimpleMailMessage must be set through the
 * setters before sendMail runs. The SimpleMailMessage is used only for its from address.
 */
package com.garralin.base.service.mail.impl;

import com.garralin.base.service.mail.IMailService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailServiceImpl implements IMailService {
	/**
	 * 邮件发送者
	 */
	protected JavaMailSender mailSender;

	/**
	 * 信件对象
	 */
	protected SimpleMailMessage simpleMailMessage;

	/**
	 * @return mailSender
	 */
	public JavaMailSender getMailSender() {
		return mailSender;
	}

	/**
	 * @param mailSender
	 *            要设置的 mailSender
	 */
	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	/**
	 * @return simpleMailMessage
	 */
	public SimpleMailMessage getSimpleMailMessage() {
		return simpleMailMessage;
	}

	/**
	 * @param simpleMailMessage
	 *            要设置的 simpleMailMessage
	 */
	public void setSimpleMailMessage(SimpleMailMessage simpleMailMessage) {
		this.simpleMailMessage = simpleMailMessage;
	}

	/**
	 * Builds a multipart UTF-8 MIME message whose sender comes from the injected template message;
	 * the true flag on setText makes the body go out as HTML.
	 */
	@Override
	public void sendMail(String subject,String content,
			String to) {
		MimeMessage mimeMessage = mailSender.createMimeMessage();// 创建邮件
		try { 
			MimeMessageHelper messageHelper = new MimeMessageHelper(
				mimeMessage, true, "UTF-8");
			messageHelper.setFrom(simpleMailMessage.getFrom());
			// 邮件主题
			messageHelper.setSubject(subject);

			// 收件人
			messageHelper.setTo(to);
			// 内容为html文本
			messageHelper.setText(content, true);
			mailSender.send(mimeMessage);
		} catch (MessagingException e) {
			// Failures, including those from send, are only printed to standard error and never
			// rethrown, so callers cannot tell whether the mail went out.
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public String mailTemplate(String approvalUserName,
			String currentUserName,Integer type, String svrName, String svrUrl) {
		Date now = new Date();
		SimpleDateFormat d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String operate = null;
		// type 1 means application, 2 registration and 3 cancellation; any other value leaves
		// operate null.
		if(type == 1){
			operate = "申请";
		}else if(type==2){
			operate ="注册";
		}else if(type==3){
			operate="注销";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body style='padding: 20px;line-height: 24px;'>");
		// Values are inserted verbatim by String.replace, which substitutes every occurrence, so
		// both {1} markers in the next sentence get the operation word.
		sb.append("<div style='font-weight: bolder;font-size: 18px;'>{0}你好：</div>".replace("{0}", approvalUserName));
		sb.append("<div style='padding: 10px;margin-left: 30px;'>");
		sb.append("<div>{0}{1}的服务已提交，请尽快审批。{1}的服务信息为：</div>".replace("{0}", currentUserName).replace("{1}", operate).replace("{1}", operate));
		sb.append("<div>服务名称：{0}</div>".replace("{0}", svrName));
		sb.append("<div>服务地址：<a>{0}</a></div>".replace("{0}", svrUrl));
		sb.append("</div>");
		sb.append("<div style='margin-left: 350px;'>");
		sb.append("<div>服务审批提醒消息</div>");
		// The timestamp is formatted in the server's default time zone.
		sb.append("<div>{0}</div>".replace("{0}", d2.format(now)));
		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

}
