/*
 * Runs the Spring Boot application. Its bean methods hand Spring objects built by hand, each
 * taking its settings from properties or from other beans passed in as parameters.
 */
package com.garralin.base;

import com.garralin.base.config.BaseConfig;
import com.garralin.base.service.mail.IMailService;
import com.garralin.base.service.mail.impl.MailServiceImpl;
import com.garralin.base.servlet.ProxyServlet;
import com.garralin.base.support.MySpringContextHolder;
import com.garralin.base.support.util.PropertyUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;

/**
 * Starts the service and registers what no annotation does: the proxy servlet, the context holder
 * and the mail service; the store path is resolved once at start.
 */
@SpringBootApplication
public class BaseApplication {

    public static void main(String[] args) {
        SpringApplication.run(BaseApplication.class, args);
    }

    @Bean
    public ServletRegistrationBean<ProxyServlet> proxyServlet(@Value("${proxy.allowed-hosts:}") String allowedHosts) {
        ServletRegistrationBean<ProxyServlet> registration = new ServletRegistrationBean<>(new ProxyServlet(), "/proxy");
        registration.addInitParameter("allowedHosts", allowedHosts);
        return registration;
    }

    @Bean
    public MySpringContextHolder mySpringContextHolder() {
        return new MySpringContextHolder();
    }

    @Bean
    public IMailService mailService(JavaMailSender mailSender) {
        SimpleMailMessage message = new SimpleMailMessage();
        // The sender address is read from mail.from once, when the bean is created, and set on the
        // message given to the service.
        message.setFrom(PropertyUtil.getProperty("mail.from"));
        MailServiceImpl mailService = new MailServiceImpl();
        mailService.setMailSender(mailSender);
        mailService.setSimpleMailMessage(message);
        return mailService;
    }

    @Bean
    public CommandLineRunner initStorePath(BaseConfig baseConfig) {
        return args -> baseConfig.initStorePath();
    }
}
