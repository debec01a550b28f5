/*
 * Checks how AuthFilter.init loads settings into the static Config: the file name from a context
 * parameter, rejection of bad values, a view resolver chosen by class name and a working Hessian
 * facade to the fake auth center.
 */
package com.work.shop.united.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.work.shop.united.client.filter.config.Config;
import com.work.shop.united.client.mvc.JsonView;
import com.work.shop.united.client.mvc.View;
import com.work.shop.united.client.mvc.ViewResolver;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class ConfigTest extends AuthCenterTestBase {

	/**
	 * Public, static and with a no-argument constructor, so it can be created from the class name
	 * in the config file.
	 */
	public static class JsonViewResolver implements ViewResolver {
		public View resolveView(HttpServletRequest request, HttpServletResponse response) {
			return new JsonView();
		}
	}

	@Test
	public void contextParamNamesTheConfigFile() throws Exception {
		MockServletContext context = new MockServletContext();
		// With no filter init parameter, this context parameter names the file; the added app_id=7
		// line overrides the base app_id=3.
		context.addInitParameter("auth:authConfigFile", config("context.properties", "app_id=7"));
		new AuthFilter().init(new MockFilterConfig(context));
		assertEquals(7, Config.getAppId());
	}

	@Test
	public void notPositiveTimeoutOrAppIdStopsInit() throws Exception {
		// A non-numeric timeout and a zero app id must each fail init with a ServletException
		// wrapping an error whose message starts with "Config error".
		for (String line : new String[] {"hessian_read_timeout=soon", "app_id=0"}) {
			try {
				init(new AuthFilter(), config("bad.properties", line));
				fail(line);
			} catch (ServletException e) {
				assertTrue(e.getCause().getMessage().startsWith("Config error"));
			}
		}
	}

	@Test
	public void viewResolverClassNamePicksTheResolver() throws Exception {
		AuthFilter filter = init(new AuthFilter(),
				config("resolver.properties", "view_resolver_class_name=" + JsonViewResolver.class.getName()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain is null, so the request must be answered before any chain use; the resolver
		// gives JSON even without a format header, where a redirect would otherwise come.
		filter.doFilter(request("/page", null), response, null);
		assertTrue(response.getContentAsString().contains("\"code\":401"));
	}

	@Test
	public void authCenterFacadeReachesTheAuthCenter() throws Exception {
		init(new AuthFilter(), config("login.properties"));
		// Config holds a facade built from auth_center_url, so this call goes over Hessian to the
		// local server.
		assertEquals("alice", Config.getAuthCenterFacade().validateServiceTicket("ST-alice").getUserName());
	}
}
