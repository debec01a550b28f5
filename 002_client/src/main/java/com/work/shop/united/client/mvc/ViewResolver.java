/*
 * Contract for choosing a View for a given request and response.
 */
package com.work.shop.united.client.mvc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ViewResolver {
	
	View resolveView(HttpServletRequest request,HttpServletResponse response);

}
