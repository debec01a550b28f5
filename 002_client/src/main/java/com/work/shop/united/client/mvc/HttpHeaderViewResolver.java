/*
 * Picks a view from the request's format header, ignoring case. xml gives XmlView, json gives
 * JsonView, and a missing header or any other value gives RedirectView.
 */
package com.work.shop.united.client.mvc;

import com.work.shop.united.client.constants.Constants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpHeaderViewResolver implements ViewResolver {

	public View resolveView(HttpServletRequest request,HttpServletResponse response) {
		String format = request.getHeader(Constants.HTTP_HEADER_FORMAT);
		View view = null;
		if ("xml".equalsIgnoreCase(format)){
			view = new XmlView();
		}else if ("json".equalsIgnoreCase(format)){
			view = new JsonView();
		}else{
			view = new RedirectView();
		}
		return view;
	} 
	

}
