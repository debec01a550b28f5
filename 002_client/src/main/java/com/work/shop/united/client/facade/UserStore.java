/*
 * put writes one cookie per User field, and get rebuilds a User from those cookies, preferring a
 * thread-bound User when one is set. The thread-bound value lets the request that just validated a
 * ticket see its user before the browser sends the cookies back. setUserIntemp must be paired with
 * cleanUserIntemp, or the user stays on that thread for later requests.
 */
package com.work.shop.united.client.facade;

import com.work.shop.united.client.constants.Constants;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.filter.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the logged-in user in cookies, and for the current thread while the request that
 * validated a service ticket carries no cookie yet.
 */
public class UserStore {

	private static final ThreadLocal<User> USER_IN_TEMP = new ThreadLocal<User>();

	public static void put(HttpServletResponse response, User user) {
		addCookie(response, Constants.COOKIE_USER_USER_NAME, user.getUserName());
		addCookie(response, Constants.COOKIE_USER_NAME, user.getName());
		addCookie(response, Constants.COOKIE_USER_EMPNO, user.getEmpNo());
		addCookie(response, Constants.COOKIE_USER_ID, user.getId());
	}

	public static User get(HttpServletRequest request) {
		User user = USER_IN_TEMP.get();
		if (user != null) {
			return user;
		}
		Map<String, String> values = new HashMap<String, String>();
		// getCookies returns null, not an empty array, when the request has no cookies.
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				// When a cookie name repeats, the last value seen wins.
				values.put(cookie.getName(), decode(cookie.getValue()));
			}
		}
		// Only the user-name cookie is required; missing others become null fields.
		if (values.get(Constants.COOKIE_USER_USER_NAME) == null) {
			return null;
		}
		user = new User();
		user.setUserName(values.get(Constants.COOKIE_USER_USER_NAME));
		user.setName(values.get(Constants.COOKIE_USER_NAME));
		user.setEmpNo(values.get(Constants.COOKIE_USER_EMPNO));
		user.setId(values.get(Constants.COOKIE_USER_ID));
		return user;
	}

	public static void setUserIntemp(User user) {
		USER_IN_TEMP.set(user);
	}

	public static void cleanUserIntemp() {
		USER_IN_TEMP.remove();
	}

	private static void addCookie(HttpServletResponse response, String name, String value) {
		try {
			// A null field is stored as an empty string, which get later decodes back as empty,
			// not null; spaces and non-ASCII characters are percent- or plus-encoded.
			Cookie cookie = new Cookie(name, value == null ? "" : URLEncoder.encode(value, "UTF-8"));
			// Path "/" makes the cookies visible to every path on the host.
			cookie.setPath("/");
			if (Config.getCookieDomain() != null) {
				cookie.setDomain(Config.getCookieDomain());
			}
			response.addCookie(cookie);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
