/*
 * Template for the response views: render sets the response content type, taken from
 * setContentType or else the subclass default, and then calls the subclass's renderView to write
 * the body.
 */
package com.work.shop.united.client.mvc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractView implements View {
	
	private String contentType;

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentType(){
		return (this.contentType == null) ? getDefaultContentType() : this.contentType;
	}

	public void render(Map<String, ?> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Set before renderView so that it is in place before the subclass writes the body.
		response.setContentType(getContentType());
		renderView(model, request, response);
	}
	
	protected abstract void renderView(Map<String, ?> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	
	protected abstract String getDefaultContentType();

}
