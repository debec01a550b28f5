/*
 * Writes the model as an XML document with a banggo_auth root element, sent as UTF-8 bytes with an
 * XML content type.
 */
package com.work.shop.united.client.mvc;

import com.work.shop.united.client.constants.AuthStatusCode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlView extends AbstractView {
	
	private static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@SuppressWarnings("unchecked")
	@Override
	protected void renderView(Map<String, ?> model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		AuthStatusCode authStatus = (AuthStatusCode) model.get(AuthStatusCode.AUTH_STATUS);
		// A missing status is reported as an internal server error.
		if (authStatus == null){
			authStatus = AuthStatusCode.INTERNAL_SERVER_ERROR;
		}
		// The XML declaration comes first, followed by the code and message from the status.
		StringBuffer resp = new StringBuffer(XMLHEADER);
		resp.append("<banggo_auth>")
			.append("<code>").append(authStatus.getCode()).append("</code>")
			.append("<message>").append(authStatus.getMessage()).append("</message>");
		Set<String> keySet = model.keySet();
		String key;
		Iterator<String> iterator = keySet.iterator();
		// Each other model entry becomes an element named by its key, with the value's string form
		// as text, so userId=7 gives <userId>7</userId>.
		while(iterator.hasNext()){
			key = iterator.next();
			if (AuthStatusCode.AUTH_STATUS.equals(key)){
				continue;
			}
			resp.append("<").append(key).append(">")
				.append(model.get(key))
				.append("</").append(key).append(">");
		}
		resp.append("</banggo_auth>");
		// The body goes out in one write and is then flushed. render set the content type before
		// this runs.
		response.getOutputStream().write(resp.toString().getBytes("UTF-8"));
		response.getOutputStream().flush();
	}

	@Override
	protected String getDefaultContentType() {
		return "text/xml;charset=UTF-8";
	}

}
