/*
 * Relays browser requests to a remote HTTP or HTTPS URL carried in the query string. init loads
 * the host allow-list once. doGet and doPost each strip a leading url= and any requestTime
 * parameter, refuse unlisted hosts with 403, connect directly or through proxy, and copy the reply
 * back. GET replies are rewritten line by line, while POST forwards the caller's XML and streams
 * the reply unchanged.
 */
package com.garralin.base.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

/**
 * Servlet implementation class ProxyServlet
 */
public class ProxyServlet extends HttpServlet {
	private static final long serialVersionUID = 8366942161007559486L;
	private static final int BUFFER_SIZE = 8192;
	private static Logger _log = Logger.getLogger(ProxyServlet.class);

	/**
	 * When set, outbound connections go through this proxy.
	 */
	private Proxy proxy = null;

	/**
	 * Hosts the proxy may forward to (init parameter "allowedHosts", comma separated); any other
	 * host is refused.
	 */
	private List<String> allowedHosts = Collections.emptyList();

	/**
	 * @throws ServletException
	 */
	@Override
	public void init() throws ServletException {
		super.init();	
		String hosts = getInitParameter("allowedHosts");
		if (hosts != null) {
			// Entries are lowercased to match the lowercased URL host, and tokenizeToStringArray
			// trims them; without this parameter the list stays empty and every request gets 403.
			allowedHosts = Arrays.asList(StringUtils.tokenizeToStringArray(hosts.toLowerCase(), ","));
		}
	}
	
	/**
	 * Method doGet
	 * 
	 * @param request
	 * @param response
	 * @throws javax.servlet.ServletException
	 * @throws java.io.IOException
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The whole query string is the percent-encoded target URL; a request with no query gets
		// 400.
		String urlString = request.getQueryString();
		if (urlString == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		urlString = URLDecoder.decode(urlString, "UTF-8");
		if (_log.isDebugEnabled()) {
			_log.debug("proxy handler get request query full url : "
					+ urlString);
		}
		if (urlString.startsWith("url=")) {
			urlString = urlString.substring(4);
		}
		
		if (urlString.indexOf("requestTime") != -1) {
			urlString = urlString.split("requestTime")[0];
			urlString = urlString.substring(0, urlString.length()-1);
		}

		if (_log.isDebugEnabled()) {
			_log.debug("proxy handler get request query url : " + urlString);
		}
		// charset=utf-8 is added as one more parameter, joined with & when a query already exists
		// and with ? otherwise.
		if(urlString.indexOf("?") !=-1)
			urlString = urlString+"&charset=utf-8";
		else
			urlString = urlString+"?charset=utf-8";
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL httpURL = new URL(urlString);
			// A malformed URL throws MalformedURLException, which is an IOException, and ends as
			// 500; an allowed host with a protocol other than HTTP or HTTPS gets an empty reply.
			if (!allowedHosts.contains(httpURL.getHost().toLowerCase())) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			if (httpURL.getProtocol().equalsIgnoreCase("HTTP")
					|| httpURL.getProtocol().equalsIgnoreCase("HTTPS")) {
				if (proxy != null)
					conn = (HttpURLConnection) httpURL.openConnection(this.proxy);
				else
					conn = (HttpURLConnection) httpURL.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				
				// Only connecting is bounded, at 9000 ms; reads have no timeout set here.
				conn.setConnectTimeout(9000);
				// callbackformat=json anywhere in the final URL, in any letter case, selects the
				// JSON content type.
				if(urlString.toLowerCase().contains("callbackformat=json"))
					response.setContentType("text/json; charset=UTF-8");
				else
					response.setContentType("text/xml; charset=UTF-8");
				
				
				in = new BufferedInputStream(conn.getInputStream());
				BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String tempLine = rd.readLine();
				StringBuffer scenarioSb = new StringBuffer();
				// readLine drops line breaks and the lines are joined without them, so a space
				// goes before each xmlns: and xsi: to keep attributes apart. The default namespace
				// xmlns= becomes the prefix binding xmlns:new=, which leaves unprefixed elements
				// in no namespace.
				while (tempLine != null) {
					// 改写结果xml中的命名空间声明
					tempLine = tempLine.replace("xmlns=", " xmlns:new="); 
					tempLine = tempLine.replace("xmlns:", " xmlns:");
					tempLine = tempLine.replace("xsi:", " xsi:");					
					scenarioSb.append(tempLine);
					tempLine = rd.readLine();
				}
				out = response.getOutputStream();
				String result = scenarioSb.toString();
				out.write(result.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// Non-2xx upstream replies make getInputStream throw, so they also surface here as 500
			// with the exception message.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getLocalizedMessage());
			_log.error("访问错误，错误信息："+e);
		} finally {
			// Cleanup runs in the order input, connection, response output; an exception from a
			// close propagates out of the method.
			if (in != null) {
				in.close();
				in = null;
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}
	
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Document inputDocument = null;
		try {
			// The body is parsed first, so XML that is not well formed returns 500 before the
			// query string is examined.
			SAXReader builder = new SAXReader();
			// 禁止解析外部实体
			try {
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				_log.warn(e);
			}
			inputDocument = builder.read(new InputStreamReader(request
					.getInputStream(), "UTF-8"));
			if (_log.isDebugEnabled()) {
				_log.debug("proxy handler post request input document : "
								+ inputDocument.asXML());
			}
		} catch (java.io.IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getLocalizedMessage());
			_log.error(e);
			return;
		} catch (DocumentException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getLocalizedMessage());
			_log.error(e);
			return;
		}

		// url
		if (request.getQueryString() == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// Unlike in doGet, the query is not URL-decoded: the raw query, read as ISO-8859-1, is
		// reinterpreted as GBK bytes.
		String urlString = new String(request.getQueryString().getBytes("ISO-8859-1"), "GBK");
		if (_log.isDebugEnabled()) {
			_log.debug("proxy handler post request query full url : "
					+ urlString);
		}

		if (urlString.startsWith("url=")) {
			urlString = urlString.substring(4);
		}
		
		if (urlString.indexOf("requestTime") != -1) {
			urlString = urlString.split("requestTime")[0];
			urlString = urlString.substring(0, urlString.length()-1);
		}

		if (_log.isDebugEnabled()) {
			_log.debug("proxy handler post request query url : " + urlString);
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL httpURL = new URL(urlString);
			if (!allowedHosts.contains(httpURL.getHost().toLowerCase())) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			if (httpURL.getProtocol().equalsIgnoreCase("HTTP")
					|| httpURL.getProtocol().equalsIgnoreCase("HTTPS")) {
				if (this.proxy != null)
					conn = (HttpURLConnection) httpURL.openConnection(this.proxy);
				else
					conn = (HttpURLConnection) httpURL.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/xml");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				
				// post request
				OutputStream output = conn.getOutputStream();
				// The parsed document is reserialized compactly in UTF-8, so the forwarded body
				// need not match the original bytes; closing the stream completes the request
				// before the reply is read.
				OutputFormat format = OutputFormat.createCompactFormat(); 
				format.setEncoding("UTF-8"); 
				XMLWriter writer = new XMLWriter(output, format); 
                writer.write(inputDocument);
                output.flush(); 
                output.close(); 
				output = null;

				// get response
				in = conn.getInputStream();
				response.setContentType("text/xml; charset=UTF-8");
				out = response.getOutputStream();
				// The reply is copied through in 8192-byte chunks under a fixed text/xml type,
				// whatever type upstream declared.
				byte[] buffer = new byte[BUFFER_SIZE];
				int num = in.read(buffer, 0, BUFFER_SIZE);
				while (num != -1) {
					if (_log.isDebugEnabled()) {
					}
					out.write(buffer, 0, num);
					num = in.read(buffer, 0, BUFFER_SIZE);
				}
				out.flush();
			}
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getLocalizedMessage());
			_log.error(e);
		} finally {
			if (in != null) {
				in.close();
				in = null;
			}
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
		}
	}
}
