/*
 * Holds shared string keys: the service-ticket request parameter, auth-center page paths, cookie
 * names and a header name.
 */
package com.work.shop.united.client.constants;

public class Constants {
	public static final String  SESSION_KEY_AUTH_CENTER_USER = "SESSION_KEY_AUTH_CENTER_USER";
	/**
	 * Both filters read the service ticket from this parameter; AuthFilter also leaves it out of
	 * URLs built for permission checks and operate logs.
	 */
	public static final String REQUEST_PARAM_NAME_SERVICE_TICKET = "ST";
	public static final String AUTH_CENTER_REGISTER_PAGE = "/register";
	public static final String AUTH_CENTER_LOGIN_PAGE = "/login";
	public static final String AUTH_CENTER_LOGOUT_PAGE = "/logout";
	public static final String AUTH_CENTER_HOME_PAGE = "/home";
	public static final String AUTH_CENTER_OUT_OF_PERMISSION_PAGE = "/outofpermission";
	public static final String AUTH_CENTER_UNITED_ERROR_PAGE = "/error";
	/**
	 * Appended to the configured auth-center URL to form the Hessian endpoint both filters call.
	 */
	public static final String AUTH_CENTER_OPEN_API = "/openapi";
	public static final String AUTH_CENTER_RETURN_URL = "returnUrl";
	
	public static final String COOKIE_USER_USER_NAME = "user_userName";
	public static final String COOKIE_USER_NAME = "user_name";
	public static final String COOKIE_USER_EMPNO = "user_empNo";
	public static final String COOKIE_USER_ID = "user_id";
	
	
	public static final String HTTP_HEADER_FORMAT = "auth_result_format";
	public static final String DP_APP_SYSTEM_ADMIN = "app_system_admin";
}
