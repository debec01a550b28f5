/*
 * Base for the auth filters that maps init parameters onto bean properties of the concrete filter
 * through IntrospectionUtils.setProperty. Context parameters that start with "auth:" are applied
 * first, with the prefix stripped. The filter's own init parameters are applied next, so they are
 * set last for a shared name. Any name that setProperty rejects fails init with a
 * ServletException.
 */
package com.work.shop.united.client.filter;

import com.work.shop.united.client.utils.IntrospectionUtils;

import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public abstract class FilterBase implements Filter{
	
	public static final String PARAM_PERFIX="auth:";
	
	public void init(FilterConfig filterConfig) throws ServletException {
		Enumeration<String> names = filterConfig.getServletContext().getInitParameterNames();
		while(names.hasMoreElements()){
			String name = names.nextElement();
			if(name.startsWith(PARAM_PERFIX)){
				name = name.replaceFirst(PARAM_PERFIX, "");
				if(!IntrospectionUtils.setProperty(this, name,filterConfig.getServletContext().getInitParameter(PARAM_PERFIX + name))){
					throw new ServletException("Filterbase noSuchProperty:" + name);
				}
			}
		}
		
		names = filterConfig.getInitParameterNames();
		while(names.hasMoreElements()){
			String name = names.nextElement();
			if(!IntrospectionUtils.setProperty(this, name,filterConfig.getInitParameter(name))){
				throw new ServletException("Filterbase noSuchProperty:" + name);
			}
		}
	}

	public void destroy() {
		
	}
	
}
