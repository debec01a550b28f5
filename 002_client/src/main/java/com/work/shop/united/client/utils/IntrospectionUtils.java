package com.work.shop.united.client.utils;

import java.lang.reflect.Method;

public class IntrospectionUtils {

	/**
	 * Calls the bean's public String setter for the property, so name "authConfigFile" calls
	 * setAuthConfigFile(value). Returns false when the bean has no such setter.
	 */
	public static boolean setProperty(Object bean, String name, String value) {
		// An empty name throws here. Only a public setter taking one String matches, so a setter
		// taking an int gives false.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method method;
		try {
			method = bean.getClass().getMethod(setter, String.class);
		} catch (NoSuchMethodException e) {
			return false;
		}
		try {
			method.invoke(bean, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
