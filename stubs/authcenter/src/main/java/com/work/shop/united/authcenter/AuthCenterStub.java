package com.work.shop.united.authcenter;

import com.caucho.hessian.server.HessianServlet;
import com.work.shop.united.client.dataobject.DataPermission;
import com.work.shop.united.client.dataobject.OSUser;
import com.work.shop.united.client.dataobject.OperateLog;
import com.work.shop.united.client.dataobject.Role;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.dataobject.UserDetail;
import com.work.shop.united.client.exception.UnAuthException;
import com.work.shop.united.client.facade.AuthCenterFacade;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.servlet.annotation.WebServlet;

/**
 * A stand-in for the auth center, the shop's sign-in service, which is not part of this project.
 * It answers the client's Hessian calls at /openapi from authcenter.properties: which service
 * ticket belongs to which user, and which URL patterns each user may open.
 */
@WebServlet("/openapi")
public class AuthCenterStub extends HessianServlet implements AuthCenterFacade {

	private static final long serialVersionUID = 1L;

	private final Properties data = new Properties();

	public AuthCenterStub() throws IOException {
		setHomeAPI(AuthCenterFacade.class);
		try (InputStream in = AuthCenterStub.class.getResourceAsStream("/authcenter.properties")) {
			data.load(in);
		}
	}

	public User validateServiceTicket(String serviceTicket) {
		String userName = data.getProperty("ticket." + serviceTicket);
		if (userName == null) {
			return null;
		}
		String[] values = data.getProperty("user." + userName).split(",");
		User user = new User();
		user.setUserName(userName);
		user.setName(values[0]);
		user.setEmpNo(values[1]);
		user.setId(values[2]);
		return user;
	}

	public Role checkPermission(String userName, String url, int appId) throws UnAuthException {
		if (data.getProperty("user." + userName) == null) {
			throw new UnAuthException("Unknown user: " + userName);
		}
		for (String pattern : data.getProperty("permission." + userName, "").split(";")) {
			if (!pattern.isEmpty() && url.matches(pattern)) {
				return new Role();
			}
		}
		return null;
	}

	public void saveOperateLog(OperateLog log, int appClientId) {
		System.out.println("operate log: appId=" + appClientId + " date=" + log.getAppDate() + " user="
				+ log.getUserName() + " url=" + log.getUrl() + " params=" + log.getParams() + " ip="
				+ log.getUserIp() + " agent=" + log.getUserAgent() + " comments=" + log.getComments());
	}

	public Role checkDataPermission(String menuUrl, String loginCookie, int appId) {
		throw new UnsupportedOperationException();
	}

	public boolean hasRole(String loginCookie, String role, int appClientId) {
		throw new UnsupportedOperationException();
	}

	public List<DataPermission> allDataPermission(String loginCookie) {
		throw new UnsupportedOperationException();
	}

	public List<DataPermission> allDataPermissionOfApp(String loginCookie, int appId) {
		throw new UnsupportedOperationException();
	}

	public List<UserDetail> queryUser(String userName) {
		throw new UnsupportedOperationException();
	}

	public String createUserForOS(OSUser user, int appClientId, String currentOSUser) {
		throw new UnsupportedOperationException();
	}

	public User getUser(String loginCookie) {
		throw new UnsupportedOperationException();
	}

	public List<Role> queryUserRole(String loginCookie, int appClientId) {
		throw new UnsupportedOperationException();
	}
}
