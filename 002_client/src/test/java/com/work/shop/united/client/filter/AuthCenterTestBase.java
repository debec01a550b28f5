/*
 * Stands up a fake auth center. A dynamic proxy for AuthCenterFacade answers each call through
 * answer, and a HessianSkeleton decodes the Hessian requests posted to /openapi on a JDK
 * HttpServer. Subclasses write a properties file naming this server via config, build requests
 * with request and initialise filters with init. logs and checkedUrls record what the filters
 * sent, so assertions can read the latest entry.
 */
package com.work.shop.united.client.filter;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpServer;
import com.work.shop.united.client.dataobject.OperateLog;
import com.work.shop.united.client.dataobject.Role;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.exception.UnAuthException;
import com.work.shop.united.client.facade.AuthCenterFacade;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Serves a test auth center over Hessian on a free local port, and writes the config files that
 * the filters read from the classpath.
 */
public abstract class AuthCenterTestBase {

	/**
	 * Copy-on-write because the server thread appends while test threads read; entries pile up
	 * across a test class, so tests look at the last element.
	 */
	static final List<OperateLog> logs = new CopyOnWriteArrayList<OperateLog>();
	static final List<String> checkedUrls = new CopyOnWriteArrayList<String>();
	static HttpServer server;
	static String authCenterUrl;

	/** Ticket ST-alice is alice, who may open every URL; bob may open none; others are unknown. */
	static Object answer(Method method, Object[] args) throws UnAuthException {
		// Calls are matched by method name only; any other ticket falls through and returns null.
		if (method.getName().equals("validateServiceTicket") && "ST-alice".equals(args[0])) {
			User user = new User();
			user.setUserName("alice");
			user.setName("Alice 王");
			user.setEmpNo("E001");
			user.setId("1");
			return user;
		} else if (method.getName().equals("checkPermission")) {
			checkedUrls.add((String) args[1]);
			// args[0] is the user name and args[1] the URL; a user other than alice or bob raises
			// UnAuthException, which Hessian sends back to the client as a fault.
			if (!"alice".equals(args[0]) && !"bob".equals(args[0])) {
				throw new UnAuthException("unknown user");
			}
			// alice gets a Role, bob gets null.
			return "alice".equals(args[0]) ? new Role() : null;
		} else if (method.getName().equals("saveOperateLog")) {
			logs.add((OperateLog) args[0]);
		}
		return null;
	}

	@BeforeClass
	public static void startAuthCenter() throws IOException {
		Object authCenter = Proxy.newProxyInstance(AuthCenterFacade.class.getClassLoader(),
				new Class<?>[] {AuthCenterFacade.class}, (proxy, method, args) -> answer(method, args));
		HessianSkeleton skeleton = new HessianSkeleton(authCenter, AuthCenterFacade.class);
		// Port 0 lets the OS choose a free port, which is read back into authCenterUrl.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/openapi", exchange -> {
			// A length of 0 selects chunked transfer, since the reply size is unknown until the
			// skeleton writes it.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				skeleton.invoke(exchange.getRequestBody(), out);
			} catch (Exception e) {
				// Wrapped because the handler may only throw IOException.
				throw new IOException(e);
			}
		});
		server.start();
		authCenterUrl = "http://localhost:" + server.getAddress().getPort();
		// The lists are static in this base class, so they are reset once per test class here.
		logs.clear();
		checkedUrls.clear();
	}

	@AfterClass
	public static void stopAuthCenter() {
		server.stop(0);
	}

	/** Writes a config file onto the test classpath: the auth center above, then the given lines. */
	static String config(String name, String... lines) throws Exception {
		// Every file starts with the fake server URL, app_id=3, /public/.* as the skip pattern and
		// /confirmLogin as the confirm URL. Extra lines follow, and a later key replaces an
		// earlier one when loaded as properties, so "app_id=7" yields 7.
		StringBuilder text = new StringBuilder("auth_center_url=" + authCenterUrl
				+ "\napp_id=3\nskip_auth_patterns=/public/.*\nconfirm_login_url=/confirmLogin\n");
		for (String line : lines) {
			text.append(line).append('\n');
		}
		// Resolves the test-classes directory from this class's code source, so a classpath lookup
		// by bare file name finds the file.
		File classes = new File(AuthCenterTestBase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.write(new File(classes, name).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		return name;
	}

	static MockHttpServletRequest request(String uri, String format, Cookie... cookies) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		// Servlet path equals the URI here; a test that needs them to differ overrides it
		// afterwards.
		request.setServletPath(uri);
		if (format != null) {
			// This header picks JSON or XML answers; without it, the filters redirect instead.
			request.addHeader("auth_result_format", format);
		}
		if (cookies.length > 0) {
			request.setCookies(cookies);
		}
		return request;
	}

	static <F extends FilterBase> F init(F filter, String configName) throws ServletException {
		MockFilterConfig filterConfig = new MockFilterConfig();
		// The filter reads the config file name from this init parameter.
		filterConfig.addInitParameter("authConfigFile", configName);
		filter.init(filterConfig);
		return filter;
	}
}
