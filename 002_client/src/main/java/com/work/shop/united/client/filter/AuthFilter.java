/*
 * Servlet filter that puts requests behind the remote auth center. init loads the static Config
 * and compiles the skip-auth regexes. For each request that no skip pattern matches, doFilter
 * finds the user from a service-ticket parameter or from cookies, rewrites the cookies, and asks
 * the auth center whether the user may reach the URL; if not, it renders an UNAUTHORIZED or
 * FORBIDDEN view and stops. Allowed and skipped requests get an operate log sent and then go down
 * the chain. The UserStore temp user is cleared after a failed permission check and after the
 * chain returns.
 */
package com.work.shop.united.client.filter;

import com.caucho.hessian.client.HessianProxyFactory;
import com.work.shop.united.client.constants.AuthStatusCode;
import com.work.shop.united.client.constants.Constants;
import com.work.shop.united.client.dataobject.OperateLog;
import com.work.shop.united.client.dataobject.Role;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.exception.UnAuthException;
import com.work.shop.united.client.facade.AuthCenterFacade;
import com.work.shop.united.client.facade.UserStore;
import com.work.shop.united.client.filter.config.Config;
import com.work.shop.united.client.mvc.View;
import com.work.shop.united.client.mvc.ViewResolver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter extends FilterBase {
	
	private String authConfigFile;
	/**
	 * Filled once in init; when empty, no request skips authentication.
	 */
	private List<Pattern> skipAuthList = new ArrayList<Pattern>();
	
	
	public void setAuthConfigFile(String authConfigFile) {
		this.authConfigFile = authConfigFile;
	}
	
	public String getAuthCenterURL() {
		return Config.getAuthCenterUrl();
	}
	
	public long getHessianReadTimeout() {
		return Config.getHessianReadTimeout();
	}
	
	public long getHessianConnectTimeout() {
		return Config.getHessianConnectTimeout();
	}
	
	public ViewResolver getViewResolver() {
		return Config.getViewResolver();
	}
	
	public void init(FilterConfig filterConfig) throws ServletException {
		// Must run first, because FilterBase sets authConfigFile from the init parameters that
		// Config.init then reads.
		super.init(filterConfig);

		// 读取配置文件, 初始化相关配置
		try {
			Config.init(this.authConfigFile);
		} catch (Exception e) {
			throw new ServletException("AuthFilter init error.", e);
		}

		// 获取不需要登录就可以访问的资源
		List<String> skipAuthPattern = Config.getSkipAuthList();
		if (skipAuthPattern != null && skipAuthPattern.size() > 0) {
			for (String patternStr : skipAuthPattern) {
				// isSkipAuth uses matches(), so a pattern must cover the whole servlet path plus
				// path info; e.g. "/static/.*" matches "/static/a.js".
				this.skipAuthList.add(Pattern.compile(patternStr));
			}
		}
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		User user = null;

		// 初始化AuthCenterFacade
		AuthCenterFacade authCenter = getAuthCenter();

		if (!isSkipAuth(request)) {
			// 获取ST
			String serviceTicket = request.getParameter(Constants.REQUEST_PARAM_NAME_SERVICE_TICKET);
			// A ticket takes precedence over cookies; if validation yields null, the request falls
			// into the UNAUTHORIZED branch below.
			if (serviceTicket != null) {
				// 如果包含ST 直接验证ST
				user = authCenter.validateServiceTicket(serviceTicket);
				UserStore.setUserIntemp(user);
			} else {
				// 如果不包含st 从cookies获取用户信息
				user = getUserFromCookies(request);
			}

			Map model = new HashMap();

			if (user == null) {
				model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.UNAUTHORIZED);
				displayView(request, response, model);
				return;
			} else {
				// Cookies are written on each authenticated request, so after a ticket login,
				// later requests are recognised from cookies.
				setUserToCookies(response, user);
			}

			// 获取当前请求的RequestURL
			String requestURL = request.getRequestURL().toString();

			// 如果参数级别的权限控制，拼接出完整的url，含url参数names
			if (isAclLevelParameter()) {
				// Under parameter-level ACL, the checked URL carries sorted parameter values, so
				// one path with different values can need different permissions.
				requestURL = buildFullURL(requestURL, request.getParameterMap());
			}

			Role role = null;
			try {
				role = authCenter.checkPermission(user.getUserName(), requestURL, Config.getAppId());
			} catch (UnAuthException e) {
				model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.UNAUTHORIZED);
				displayView(request, response, model);
				UserStore.cleanUserIntemp();
				return;
			}
			if (role == null) {
				model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.FORBIDDEN);
				displayView(request, response, model);
				UserStore.cleanUserIntemp();
				return;
			}
		}
		// Skipped requests reach this point with user still null, and saveOperateLog records them
		// as "skip auth".
		saveOperateLog(request, user, authCenter); // 记录访问日志
		try {
			chain.doFilter(request, response);
		} finally {
			// The finally block clears the per-request user even if a later filter or the servlet
			// throws.
			UserStore.cleanUserIntemp();
		}
	}

	private void saveOperateLog(HttpServletRequest request, User user, AuthCenterFacade authCenter) {
		try {
			String url = request.getRequestURL().toString();
			// The suffix test runs on the URL without its query string; e.g. "/img/logo.png" is
			// not logged.
			if (url != null && (url.endsWith("png") || url.endsWith("js") || url.endsWith("css") || url.endsWith("gif")
					|| url.endsWith("jpg"))) {
				return;
			}
			OperateLog log = new OperateLog();
			log.setAppDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			log.setUrl(url);
			log.setParams(joinParams(request.getParameterMap()));
			log.setUserIp(getUserIp(request));
			log.setUserAgent(request.getHeader("User-Agent"));
			log.setComments("");

			if (user != null) {
				log.setUserName(user.getUserName());
			} else {
				log.setComments("skip auth");
			}

			authCenter.saveOperateLog(log, Config.getAppId());
		} catch (Throwable t) {
			// logging failures are silently ignored
		}
	}

	private String getUserIp(HttpServletRequest request) {
		// The header is used as sent; behind several proxies it can hold more than one
		// comma-separated address.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}

	private String buildFullURL(String requestURL, Map parameterMap) {
		// The URL comes back unchanged when there are no parameters or when the ticket is the only
		// one.
		if (parameterMap == null || parameterMap.size() == 0
				|| (parameterMap.size() == 1 && parameterMap.containsKey(Constants.REQUEST_PARAM_NAME_SERVICE_TICKET))) {
			return requestURL;
		}

		StringBuffer buffer = new StringBuffer();
		if (requestURL.endsWith("/")) {
			requestURL = requestURL.substring(0, requestURL.length() - 1);
		}
		buffer.append(requestURL).append("?");
		List<String> keyList = new ArrayList<String>(parameterMap.keySet());
		Collections.sort(keyList);
		for (String key : keyList) {
			if (Constants.REQUEST_PARAM_NAME_SERVICE_TICKET.equals(key)) {
				continue;
			}
			buffer.append(key).append("=").append(String.valueOf(((Object[]) parameterMap.get(key))[0])).append("&");
		}
		String result = buffer.toString();
		if (result.endsWith("&")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Unlike buildFullURL, this writes every value of a multi-valued parameter, e.g. a=[1,2] gives
	 * "a=1&a=2". An empty map gives an empty string.
	 */
	private String joinParams(Map parameterMap) {
		List<String> keyList = new ArrayList<String>(parameterMap.keySet());
		Collections.sort(keyList);
		StringBuffer buffer = new StringBuffer();
		for (String key : keyList) {
			if (Constants.REQUEST_PARAM_NAME_SERVICE_TICKET.equals(key)) {
				continue;
			}
			Object[] objs = (Object[]) parameterMap.get(key);
			for (Object object : objs) {
				buffer.append(key).append("=").append(String.valueOf(object)).append("&");
			}
		}
		String result = buffer.toString();
		if (result.endsWith("&")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private boolean isAclLevelParameter() {
		return Config.ACL_LEVEL_PARAMETER.equalsIgnoreCase(Config.getAclLevel());
	}

	private void displayView(HttpServletRequest request, HttpServletResponse response, Map model)
			throws ServletException {
		// When the resolver returns no view, nothing is rendered and the response body stays
		// empty.
		View view = getViewResolver().resolveView(request, response);
		if (view != null) {
			try {
				view.render(model, request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	// 判断请求资源是否可以不用登录直接访问
	private boolean isSkipAuth(HttpServletRequest request) {
		boolean isSkipAuth = false;
		if (this.skipAuthList == null || this.skipAuthList.size() <= 0) {
			return isSkipAuth;
		}
		// The context path and the query string are not part of the matched string.
		String requestURL = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		for (Pattern skipPattern : skipAuthList) {
			isSkipAuth = skipPattern.matcher(requestURL).matches();
			if (isSkipAuth) {
				break;
			}
		}
		return isSkipAuth;
	}

	private void setUserToCookies(HttpServletResponse response, User user) {
		UserStore.put(response, user);
	}

	private User getUserFromCookies(HttpServletRequest request) {
		return UserStore.get(request);
	}

	private AuthCenterFacade getAuthCenter() throws ServletException {
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getHessianReadTimeout());
		factory.setConnectTimeout(getHessianConnectTimeout());
		try {
			return (AuthCenterFacade) factory
					.create(getAuthCenterURL() + Constants.AUTH_CENTER_OPEN_API);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
