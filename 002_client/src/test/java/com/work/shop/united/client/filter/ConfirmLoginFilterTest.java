/*
 * Checks that ConfirmLoginFilter answers requests to the confirm URL itself, with 200 when a
 * ticket or user cookie shows a login and 520 otherwise, and passes other paths down the chain.
 */
package com.work.shop.united.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ConfirmLoginFilterTest extends AuthCenterTestBase {

	@Test
	public void confirmLoginAnswersOkWithTicketOrCookieElseBusinessError() throws Exception {
		ConfirmLoginFilter filter = init(new ConfirmLoginFilter(), config("login.properties"));
		MockHttpServletRequest ticket = request("/confirmLogin", "json");
		ticket.addParameter("ST", "ST-alice");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(ticket, response, chain);
		assertTrue(response.getContentAsString().contains("\"code\":200,\"message\":\"OK\""));
		assertEquals("alice", response.getCookie("user_userName").getValue());
		// The confirm URL is answered by the filter, so the chain stays unused.
		assertNull(chain.getRequest());

		response = new MockHttpServletResponse();
		// A user cookie alone also counts, and the filter writes the user cookies back to the
		// response.
		filter.doFilter(request("/confirmLogin", "json", new Cookie("user_userName", "bob")), response, chain);
		assertTrue(response.getContentAsString().contains("\"code\":200"));
		assertEquals("bob", response.getCookie("user_userName").getValue());

		response = new MockHttpServletResponse();
		filter.doFilter(request("/confirmLogin", "xml"), response, chain);
		// Without a ticket or cookie, the answer is the 520 business error and no user cookie is
		// set.
		assertTrue(response.getContentAsString().contains("<code>520</code><message>Business error</message>"));
		assertNull(response.getCookie("user_userName"));

		// /page is not the confirm URL, so the request continues down the chain.
		filter.doFilter(request("/page", "json"), new MockHttpServletResponse(), chain);
		assertTrue(chain.getRequest() != null);
	}
}
