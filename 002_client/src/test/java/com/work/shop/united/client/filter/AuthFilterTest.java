/*
 * Drives AuthFilter against the fake auth center. It covers ticket login, cookie-based revisits,
 * 401 and 403 answers as JSON, XML or redirects, parameter-level URL checks and skip patterns. get
 * records the User the page would see via UserStore.get, so a null seen means the chain was never
 * reached.
 */
package com.work.shop.united.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.work.shop.united.client.constants.AuthStatusCode;
import com.work.shop.united.client.dataobject.OperateLog;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.facade.UserStore;
import com.work.shop.united.client.mvc.JsonView;
import com.work.shop.united.client.mvc.View;
import com.work.shop.united.client.mvc.XmlView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthFilterTest extends AuthCenterTestBase {

	User seen;

	MockHttpServletResponse get(AuthFilter filter, MockHttpServletRequest request) throws Exception {
		// Reset first, so a value left from an earlier request cannot make a blocked request look
		// as if it passed.
		seen = null;
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain runs while the filter still holds the ticket user on the thread, which is why
		// seen is set even though the request carries no cookie yet.
		filter.doFilter(request, response, (req, res) -> seen = UserStore.get((HttpServletRequest) req));
		return response;
	}

	@Test
	public void ticketLoginReachesThePageKeepsTheUserInCookiesAndLogsTheVisit() throws Exception {
		AuthFilter filter = init(new AuthFilter(), config("login.properties"));
		MockHttpServletRequest request = request("/page", null);
		request.addParameter("ST", "ST-alice");
		MockHttpServletResponse response = get(filter, request);
		assertEquals("alice", seen.getUserName());
		// Once doFilter returns, the thread-bound user is gone and the request has no cookie, so
		// get yields null.
		assertNull(UserStore.get(request));
		// Cookie values are URL-encoded as UTF-8, so the space and the Chinese character are
		// stored escaped.
		assertEquals(URLEncoder.encode("Alice 王", "UTF-8"), response.getCookie("user_name").getValue());
		assertEquals("/", response.getCookie("user_id").getPath());
		OperateLog log = logs.get(logs.size() - 1);
		assertEquals("alice", log.getUserName());
		// The logged URL is rebuilt from the mock's default host, localhost, plus the path.
		assertEquals("http://localhost/page", log.getUrl());

		get(filter, request("/page", null, response.getCookies()));
		// The second request carried only the first response's cookies, so name and empNo here
		// were decoded from cookies alone.
		assertEquals("Alice 王", seen.getName());
		assertEquals("E001", seen.getEmpNo());
	}

	@Test
	public void failingPageStillClearsTheTicketUser() throws Exception {
		AuthFilter filter = init(new AuthFilter(), config("login.properties"));
		MockHttpServletRequest request = request("/page", null);
		request.addParameter("ST", "ST-alice");
		try {
			// The chain throws, so the filter must drop the thread-bound user on the exception
			// path too; a fresh request then sees no user.
			filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
				throw new ServletException("page failed");
			});
			fail();
		} catch (ServletException e) {
			assertNull(UserStore.get(request("/page", null)));
		}
	}

	@Test
	public void viewsWriteModelValuesAsUtf8() throws Exception {
		Map<String, Object> model = new HashMap<String, Object>();
		model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.UNAUTHORIZED);
		model.put("returnUrl", "首页");
		// contains only succeeds if each view writes the body with a charset able to carry the
		// Chinese value.
		for (View view : new View[] {new JsonView(), new XmlView()}) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			view.render(model, new MockHttpServletRequest(), response);
			assertTrue(response.getContentAsString().contains("首页"));
		}
	}

	@Test
	public void withoutLoginAnswers401AsJsonXmlOrRedirect() throws Exception {
		AuthFilter filter = init(new AuthFilter(), config("login.properties"));
		MockHttpServletResponse json = get(filter, request("/page", "json"));
		assertTrue(json.getContentType().startsWith("application/json"));
		// Exact substrings pin the field order and spacing of the JSON body.
		assertTrue(json.getContentAsString().contains("\"code\":401,\"message\":\"UnAuthorized\""));
		MockHttpServletResponse xml = get(filter, request("/page", "xml"));
		assertTrue(xml.getContentType().startsWith("text/xml"));
		assertTrue(xml.getContentAsString().contains("<code>401</code><message>UnAuthorized</message>"));
		// Without a format header, the filter redirects to the auth center's /login with the
		// percent-encoded page URL as returnUrl.
		assertEquals(authCenterUrl + "/login?returnUrl=http%3A%2F%2Flocalhost%2Fpage",
				get(filter, request("/page", null)).getRedirectedUrl());
		assertNull(seen);

		// global_return_url replaces the page URL as the returnUrl.
		filter = init(new AuthFilter(), config("global.properties", "global_return_url=http://shop/home"));
		assertEquals(authCenterUrl + "/login?returnUrl=http%3A%2F%2Fshop%2Fhome",
				get(filter, request("/page", null)).getRedirectedUrl());
	}

	@Test
	public void refusedUserGets403AndUnknownUser401() throws Exception {
		AuthFilter filter = init(new AuthFilter(), config("login.properties"));
		// A bare user-name cookie counts as logged in, since UserStore.get needs nothing more.
		Cookie bob = new Cookie("user_userName", "bob");
		// bob is known but has no role, giving 403 or a redirect to /outofpermission; mallory is
		// unknown, so the UnAuthException becomes 401.
		assertTrue(get(filter, request("/page", "json", bob)).getContentAsString().contains("\"code\":403"));
		assertEquals(authCenterUrl + "/outofpermission?returnUrl=http%3A%2F%2Flocalhost%2Fpage",
				get(filter, request("/page", null, bob)).getRedirectedUrl());
		Cookie mallory = new Cookie("user_userName", "mallory");
		assertTrue(get(filter, request("/page", "json", mallory)).getContentAsString().contains("\"code\":401"));
		assertNull(seen);
	}

	@Test
	public void parameterLevelChecksTheUrlWithSortedParametersWithoutTicket() throws Exception {
		// At parameter level the checked URL keeps its parameters sorted by name and drops ST:
		// b=2, ST, a=1 becomes ?a=1&b=2.
		AuthFilter filter = init(new AuthFilter(), config("acl.properties", "acl_level=parameter"));
		MockHttpServletRequest request = request("/page", null);
		request.addParameter("b", "2");
		request.addParameter("ST", "ST-alice");
		request.addParameter("a", "1");
		get(filter, request);
		assertEquals("http://localhost/page?a=1&b=2", checkedUrls.get(checkedUrls.size() - 1));
	}

	@Test
	public void skippedPathPassesWithoutLoginAndIsLogged() throws Exception {
		AuthFilter filter = init(new AuthFilter(), config("login.properties"));
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request("/public/about", null), new MockHttpServletResponse(), chain);
		assertTrue(chain.getRequest() != null);
		// A skipped path still reaches the chain and is logged, with "skip auth" as comments.
		assertEquals("skip auth", logs.get(logs.size() - 1).getComments());

		// The raw URI starts with /public/, but the servlet path is /page, so the skip pattern
		// must not apply and the request gets 401.
		MockHttpServletRequest outside = request("/public/../page", "json");
		outside.setServletPath("/page");
		assertTrue(get(filter, outside).getContentAsString().contains("\"code\":401"));
		assertNull(seen);
	}
}
