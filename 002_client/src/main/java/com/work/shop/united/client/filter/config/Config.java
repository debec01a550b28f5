/*
 * Holds the auth client's settings in static fields, which init fills from a classpath properties
 * file and static getters then read. init must run before the getters are used; until then most
 * fields hold null or their declared defaults. Optional keys keep those defaults when absent, but
 * a numeric key that is present and not a positive integer makes init throw. The Hessian proxy for
 * the auth center is built on the first getAuthCenterFacade call, from the URL and timeouts loaded
 * here.
 */
package com.work.shop.united.client.filter.config;

import com.caucho.hessian.client.HessianProxyFactory;
import com.work.shop.united.client.constants.Constants;
import com.work.shop.united.client.facade.AuthCenterFacade;
import com.work.shop.united.client.mvc.HttpHeaderViewResolver;
import com.work.shop.united.client.mvc.ViewResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Config {
	
	private static final String DEFAULT_CONFIG_FILE = "auth_config.properties";
	
	public static final String AUTH_CENTER_URL = "auth_center_url";                    //认证中心地址
	
	public static final String HESSIAN_READ_TIMEOUT = "hessian_read_timeout";          //hessian 读取超时时间
	
	public static final String HESSIAN_CONNECT_TIMEOUT = "hessian_connect_timeout";    //Hessian connect timeout
	
	public static final String SKIP_AUTH_PATTERNS = "skip_auth_patterns";
	
	public static final String CONFIRM_LOGIN_URL = "confirm_login_url";
	
	public static final String VIEW_RESOLVER_CLASS_NAME = "view_resolver_class_name";
	
	public static final String APP_ID = "app_id";
	
	public static final String COOKIE_DOMAIN = "cookie_domain";                          //创建Cookie的Domain
	
	public static final String ACL_LEVEL = "acl_level";                                  // 资源权限控制等级
	
	public static final String ACL_LEVEL_PARAMETER = "parameter";                        // 通过参数控制资源权限
	
	public static final String ACL_LEVEL_URL = "url";                                    // 通过URL的细粒度控制资源权限
	
	public static final String GLOBAL_RETURN_URL = "global_return_url";                  // 全局验证成功的跳转地址
	
	/**
	 * Sentinel that getLong returns for a missing or blank key. It never collides with a real
	 * value, because getLong rejects anything not above zero.
	 */
	private static final long NULL = -987654321L;
	
	private static List<String> skipAuthList = null;
	
	private static String configFileName = null;
	
	private static String authCenterUrl = null;
	
	private static String confirmLoginUrl = null;
	
	private static long hessianReadTimeout = 60000L;
	
	private static long hessianConnectTimeout = 30000L;
	
	private static int appId = -999;
	
	private static String cookieDomain = null;
	
	private static ViewResolver viewResolver = null;
	
	private static AuthCenterFacade authCenterFacade = null;
	
	private static String aclLevel = null;
	
	private static String globalReturnUrl = null;
	
	@SuppressWarnings("deprecation")
	public static void init(String configFileName) throws Exception{
		// A null or blank name falls back to auth_config.properties, and any other name is trimmed
		// before lookup.
		if (configFileName == null || configFileName.trim().length() == 0) {
			configFileName = DEFAULT_CONFIG_FILE;
		}
		configFileName = configFileName.trim();
		// Stored before loading so that getLong can name the file in its error messages.
		Config.configFileName = configFileName;
		ClassPathPropertiesLoader propLoader = new ClassPathPropertiesLoader(configFileName,Config.class);
		Properties prop = propLoader.load();
		Config.authCenterUrl = getConfig(prop, Config.AUTH_CENTER_URL);
		
		// hessian_read_timeout=5000 passes this check and sets 5000, while 0 or abc throws before
		// any later key is read.
		if (getLong(prop,Config.HESSIAN_READ_TIMEOUT) != NULL){
			Config.hessianReadTimeout = getLong(prop,Config.HESSIAN_READ_TIMEOUT);
		}
		
		if (getLong(prop,Config.HESSIAN_CONNECT_TIMEOUT) != NULL) {
			Config.hessianConnectTimeout = getLong(prop,Config.HESSIAN_CONNECT_TIMEOUT);
		}
		
		// Values are split on semicolons, so "/a;/b" gives ["/a", "/b"], and a missing or blank
		// value gives an empty list.
		Config.skipAuthList = getAsList(prop,Config.SKIP_AUTH_PATTERNS);
		
		if (getConfig(prop, Config.CONFIRM_LOGIN_URL) != null) {
			Config.confirmLoginUrl = getConfig(prop, Config.CONFIRM_LOGIN_URL);
		}
		
		if (getLong(prop, Config.APP_ID) != NULL) {
			// The narrowing cannot lose data, because getLong parsed the value with
			// Integer.parseInt.
			Config.appId = (int)getLong(prop, Config.APP_ID);
		}
		
		String viewResolverClassName = getConfig(prop, Config.VIEW_RESOLVER_CLASS_NAME);
		// A named class is loaded by reflection and must have a no-argument constructor and
		// implement ViewResolver, or init throws. With no name, HttpHeaderViewResolver picks the
		// response format.
		if (viewResolverClassName != null && viewResolverClassName.trim().length() > 0) {
			Config.viewResolver = (ViewResolver) Class.forName(viewResolverClassName).newInstance();
		}else{
			Config.viewResolver = new HttpHeaderViewResolver();
		}
		// These three are taken as they are, with no default, so each stays null when its key is
		// absent.
		Config.cookieDomain = getConfig(prop, Config.COOKIE_DOMAIN);
		
		Config.aclLevel = getConfig(prop, Config.ACL_LEVEL);
		
		Config.globalReturnUrl = getConfig(prop, GLOBAL_RETURN_URL);
	}
	
	/**
	 * Points the Hessian client at the auth center URL followed by the open API path constant,
	 * using the loaded timeouts.
	 */
	private static AuthCenterFacade getAuthCenter() throws Exception{
		HessianProxyFactory factory = new HessianProxyFactory();
		factory.setReadTimeout(Config.getHessianReadTimeout());
		factory.setConnectTimeout(Config.getHessianConnectTimeout());
		return (AuthCenterFacade) factory.create(Config.getAuthCenterUrl() + Constants.AUTH_CENTER_OPEN_API);
	}
	
	private static List<String> getAsList(Properties prop, String key) {
		String strPattern = getConfig(prop,Config.SKIP_AUTH_PATTERNS);
		if (strPattern == null || strPattern.trim().length() == 0) {
			return new ArrayList<String>();
		}
		return Arrays.asList(strPattern.split(";"));
	}
	
	/**
	 * Returns the parsed value, or NULL when the key is missing or blank. A non-integer, or a
	 * value of zero or less, throws an Exception naming the key and the config file.
	 */
	private static long getLong(Properties prop, String key) throws Exception{
		String intervalStr = prop.getProperty(key);
		if (intervalStr == null || intervalStr.trim().length() == 0) {
			return NULL;
		}else{
			int result = 0;
			try {
				result  = Integer.parseInt(intervalStr);
			} catch (Exception e) {
				throw new Exception("Config error.Please check " + key + " " + " in "+Config.configFileName);
			}
			if (result <= 0){
				throw new Exception("Config error.Please check " + key + " " + " in "+Config.configFileName);
			}
			return result;
		}
	}
	
	private static String getConfig(Properties prop, String key) {
		// Returns null for a missing key, and the value is not trimmed.
		return (String) prop.get(key);
	}
	
	public static String getAuthCenterUrl() {
		return authCenterUrl;
	}

	public static long getHessianReadTimeout() {
		return hessianReadTimeout;
	}

	public static long getHessianConnectTimeout() {
		return hessianConnectTimeout;
	}

	public static List<String> getSkipAuthList() {
		return skipAuthList;
	}

	public static String getConfirmLoginUrl() {
		return confirmLoginUrl;
	}

	public static ViewResolver getViewResolver() {
		return viewResolver;
	}

	public static int getAppId() {
		return appId;
	}

	public static String getCookieDomain() {
		return cookieDomain;
	}

	public static String getAclLevel() {
		return aclLevel;
	}

	public static AuthCenterFacade getAuthCenterFacade() {
		// The proxy is created once and then cached. If creation throws, the stack trace is
		// printed and null is returned, so the next call tries again.
		if (authCenterFacade == null){
			try {
				authCenterFacade = getAuthCenter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return authCenterFacade;
	}

	public static String getGlobalReturnUrl() {
		return globalReturnUrl;
	}
	
}
