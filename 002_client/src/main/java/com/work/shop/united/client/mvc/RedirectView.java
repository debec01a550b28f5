/*
 * Answers an auth failure by redirecting the browser to an auth center page, with a return address
 * passed as a URL-encoded query parameter.
 */
package com.work.shop.united.client.mvc;

import com.work.shop.united.client.constants.AuthStatusCode;
import com.work.shop.united.client.constants.Constants;
import com.work.shop.united.client.filter.config.Config;

import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractView {

	@Override
	protected void renderView(Map<String, ?> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		AuthStatusCode authStatus = (AuthStatusCode) model.get(AuthStatusCode.AUTH_STATUS);
		if (authStatus == null){
			authStatus = AuthStatusCode.INTERNAL_SERVER_ERROR;
		}
		String path = null;
		// FORBIDDEN goes to the out-of-permission page. UNAUTHORIZED and every other status,
		// including a missing one, go to the login page.
		if (authStatus == AuthStatusCode.UNAUTHORIZED){
			path = Constants.AUTH_CENTER_LOGIN_PAGE;
		}else if (authStatus == AuthStatusCode.FORBIDDEN){
			path = Constants.AUTH_CENTER_OUT_OF_PERMISSION_PAGE;
		}else{
			path = Constants.AUTH_CENTER_LOGIN_PAGE;
		}
		
		String returnUrl = "#";
		
		// A configured global return URL takes precedence over the URL of the current request.
		if (Config.getGlobalReturnUrl() != null) {
			returnUrl = Config.getGlobalReturnUrl();
		}else{
			returnUrl = request.getRequestURL().toString();
		}
		
		// The target is the auth center URL, then the chosen page path, then the return-URL
		// parameter holding the address encoded as UTF-8.
		response.sendRedirect(Config.getAuthCenterUrl() + path + "?" + Constants.AUTH_CENTER_RETURN_URL + "=" + URLEncoder.encode(returnUrl,"utf-8"));
	}

	@Override
	protected String getDefaultContentType() {
		return "text/html;charset=UTF-8";
	}

}
