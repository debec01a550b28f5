/*
 * Writes the model as one JSON object under a banggo_auth key, sent as UTF-8 bytes with a JSON
 * content type.
 */
package com.work.shop.united.client.mvc;

import com.work.shop.united.client.constants.AuthStatusCode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonView extends AbstractView {

	@SuppressWarnings("unchecked")
	@Override
	protected void renderView(Map<String, ?> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		AuthStatusCode authStatus = (AuthStatusCode) model.get(AuthStatusCode.AUTH_STATUS);
		// A model without a status is reported as an internal server error.
		if (authStatus == null){
			authStatus = AuthStatusCode.INTERNAL_SERVER_ERROR;
		}
		StringBuffer resp = new StringBuffer();
		resp.append("{\"banggo_auth\":{").append("\"code\":").append(authStatus.getCode())
		.append(",\"message\":\"").append(authStatus.getMessage()).append("\"");
		// Every other model entry becomes a string field after code and message, so an entry
		// userId=7 is written as ,"userId":"7".
		Set<String> keySet = model.keySet();
		String key;
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			key = iterator.next();
			// The status entry is skipped because it was already written as code and message.
			if (AuthStatusCode.AUTH_STATUS.equals(key)){
				continue;
			}
			resp.append(",\"").append(key).append("\":\"")
			.append(model.get(key)).append("\"");
		}
		resp.append("}}");
		response.getOutputStream().write(resp.toString().getBytes("UTF-8"));
		response.getOutputStream().flush();
	}

	@Override
	protected String getDefaultContentType() {
		return "application/json;charset=UTF-8";
	}

}
