/*
 * Servlet filter that answers one configured confirm-login URL and passes every other request down
 * the chain. For that URL it takes the user from cookies, or replaces that user with the result of
 * validating a service ticket when one is present. It writes a found user back to cookies and
 * renders a view carrying OK or BUSINESS_ERROR. The chain is not continued for that URL. It reads
 * the same static Config as AuthFilter and builds its Hessian proxy the same way.
 */
package com.work.shop.united.client.filter;

import com.caucho.hessian.client.HessianProxyFactory;
import com.work.shop.united.client.constants.AuthStatusCode;
import com.work.shop.united.client.constants.Constants;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.facade.AuthCenterFacade;
import com.work.shop.united.client.facade.UserStore;
import com.work.shop.united.client.filter.config.Config;
import com.work.shop.united.client.mvc.View;
import com.work.shop.united.client.mvc.ViewResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfirmLoginFilter extends FilterBase {
	private String authConfigFile;

	public void setAuthConfigFile(String authConfigFile) {
		this.authConfigFile = authConfigFile;
	}

	public String getAuthCenterURL() {
		return Config.getAuthCenterUrl();
	}

	public String getConfirmLoginUrl() {
		return Config.getConfirmLoginUrl();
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
		// Must come before Config.init so that FilterBase has set authConfigFile from the init
		// parameters.
		super.init(filterConfig);

		// 读取配置文件, 初始化相关配置
		try {
			// The confirm-login URL and the auth-center settings are only available after this
			// load.
			Config.init(this.authConfigFile);
		} catch (Exception e) {
			throw new ServletException("AuthFilter init error.", e);
		}
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		// Only the confirm-login URL is handled here; everything else passes through
		if (isConfirmLoginRequest(request)) {

			// 初始化AuthCenterFacade
			AuthCenterFacade authCenter = getAuthCenter();

			// 从cookies获取用户信息
			User user = getUserFromCookies(request);

			// 获取ST
			String serviceTicket = request.getParameter(Constants.REQUEST_PARAM_NAME_SERVICE_TICKET);
			if (serviceTicket != null) {
				// 如果包含ST 直接验证ST
				user = authCenter.validateServiceTicket(serviceTicket);
			}

			if (user != null) {
				setUserToCookies(response, user);
			}

			Map model = new HashMap();
			if (user == null) {
				model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.BUSINESS_ERROR);
			} else {
				model.put(AuthStatusCode.AUTH_STATUS, AuthStatusCode.OK);
			}
			displayView(request, response, model);
		} else {
			chain.doFilter(servletRequest, servletResponse);
		}
	}

	private boolean isConfirmLoginRequest(HttpServletRequest request) {
		// The check ignores case and compares the URI with the context path taken out; e.g.
		// "/app/confirm" under context "/app" gives "/confirm". String.replace removes each
		// occurrence of the context path, not only the leading one.
		return getConfirmLoginUrl()
				.equalsIgnoreCase(request.getRequestURI().replace(request.getContextPath(), ""));
	}

	private void setUserToCookies(HttpServletResponse response, User user) {
		UserStore.put(response, user);
	}

	private User getUserFromCookies(HttpServletRequest request) {
		return UserStore.get(request);
	}

	private void displayView(HttpServletRequest request, HttpServletResponse response, Map model)
			throws ServletException {
		View view = getViewResolver().resolveView(request, response);
		// When no view is resolved, the confirm-login request gets an empty response.
		if (view != null) {
			try {
				view.render(model, request, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	private AuthCenterFacade getAuthCenter() throws ServletException {
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(getHessianReadTimeout());
		factory.setConnectTimeout(getHessianConnectTimeout());
		try {
			return (AuthCenterFacade) factory.create(getAuthCenterURL() + Constants.AUTH_CENTER_OPEN_API);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
