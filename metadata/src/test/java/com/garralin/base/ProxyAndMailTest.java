/*
 * End-to-end tests of the application's /proxy endpoint and of its mail service, against the
 * embedded server on a random port. The proxy test starts a local JDK HttpServer as the upstream
 * and records in an array the query string each request brings. It then calls the proxy through
 * TestRestTemplate and checks the rewritten GET response, the forwarded POST body and the 403
 * returned for a disallowed host. The mail test renders the HTML template and sends it to a
 * GreenMail SMTP server on localhost:3025. It passes only if the application's mail settings point
 * there and use noreply@localhost as sender.
 */
package com.garralin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.base.service.mail.IMailService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ProxyAndMailTest extends ApplicationTestBase {

    @LocalServerPort
    private int port;
    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private IMailService mailService;

    @Test
    void proxyForwardsGetAndPost() throws Exception {
        // A one-element array lets the handler lambda record the last query, because locals it
        // captures must be effectively final.
        String[] query = new String[1];
        // Port 0 lets the OS pick a free port, and the real port is read back through
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            // GET returns a fixed document with a default namespace; every other method echoes the
            // request body, so the POST check can see what the proxy forwarded.
            byte[] body = "GET".equals(exchange.getRequestMethod())
                    ? "<a xmlns=\"u1\" xmlns:b=\"u2\"><b:c xsi:type=\"t\"/></a>".getBytes(StandardCharsets.UTF_8)
                    : exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String target = "http://localhost:" + server.getAddress().getPort() + "/wfs?service=WFS";
            // The target is URL-encoded so that its own ?service=WFS stays inside the url
            // parameter instead of becoming a parameter of the proxy.
            String got = restTemplate.getForObject(URI.create("http://localhost:" + port + "/proxy?url="
                    + URLEncoder.encode(target, "UTF-8")), String.class);
            // The default namespace xmlns="u1" must come back rewritten to xmlns:new="u1" while
            // the prefixed xmlns:b stays unchanged. The extra spaces left by the rewrite are part
            // of the exact match.
            assertEquals("<a   xmlns:new=\"u1\"  xmlns:b=\"u2\"><b:c  xsi:type=\"t\"/></a>", got);
            // The proxy keeps the upstream query and appends charset=utf-8.
            assertEquals("service=WFS&charset=utf-8", query[0]);

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_XML);
            // This time the target is not encoded, yet the body must still be forwarded and echoed
            // back.
            ResponseEntity<String> posted = restTemplate.postForEntity(URI.create("http://localhost:" + port + "/proxy?url=" + target),
                    new HttpEntity<>("<GetFeature><Query typeName=\"p\"/></GetFeature>", headers), String.class);
            assertTrue(posted.getBody().contains("<GetFeature><Query typeName=\"p\"/></GetFeature>"));
            // The upstream sets no Content-Type, so the text/xml type comes from the proxy.
            assertTrue(posted.getHeaders().getContentType().toString().startsWith("text/xml"));

            // A host that is not allowed is refused, and nothing reaches it.
            query[0] = null;
            String other = "http://127.0.0.1:" + server.getAddress().getPort() + "/wfs";
            assertEquals(403, restTemplate.getForEntity(URI.create("http://localhost:" + port + "/proxy?url=" + other), String.class)
                    .getStatusCodeValue());
            assertEquals(403, restTemplate.postForEntity(URI.create("http://localhost:" + port + "/proxy?url=" + other),
                    new HttpEntity<>("<GetFeature/>", headers), String.class).getStatusCodeValue());
            assertNull(query[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void mailIsFilledAndDelivered() throws Exception {
        // The arguments are the recipient, the applicant, a type, the service name and its URL.
        // Type 2 yields the text of a registered service awaiting approval, and type 3, checked
        // below, the text of a deregistered one.
        String html = mailService.mailTemplate("张三", "李四", 2, "影像服务", "http://localhost/wms");
        assertTrue(html.contains("张三你好"));
        assertTrue(html.contains("李四注册的服务已提交，请尽快审批。注册的服务信息为"));
        assertTrue(html.contains("服务名称：影像服务") && html.contains("<a>http://localhost/wms</a>"));
        assertTrue(mailService.mailTemplate("a", "b", 3, "s", "u").contains("b注销的服务"));

        GreenMail greenMail = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            mailService.sendMail("服务审批", html, "admin@localhost");
            // Waits up to 5000 ms for one message to arrive.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage message = greenMail.getReceivedMessages()[0];
            assertEquals("服务审批", message.getSubject());
            // The sender comes from the application's configuration, since sendMail receives only
            // subject, body and recipient.
            assertEquals("noreply@localhost", message.getFrom()[0].toString());
            // The raw message must contain a text/html part, so the template is sent as HTML.
            assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(message).contains("text/html"));
        } finally {
            greenMail.stop();
        }
    }
}
