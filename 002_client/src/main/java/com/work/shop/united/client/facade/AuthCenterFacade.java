/*
 * Remote auth-center interface that the filters reach through a Hessian proxy. AuthFilter calls
 * validateServiceTicket, checkPermission and saveOperateLog, and ConfirmLoginFilter calls only
 * validateServiceTicket. The other methods take a user name or a login cookie, mostly with an app
 * id.
 */
package com.work.shop.united.client.facade;

import com.work.shop.united.client.dataobject.DataPermission;
import com.work.shop.united.client.dataobject.OSUser;
import com.work.shop.united.client.dataobject.OperateLog;
import com.work.shop.united.client.dataobject.Role;
import com.work.shop.united.client.dataobject.User;
import com.work.shop.united.client.dataobject.UserDetail;
import com.work.shop.united.client.exception.UnAuthException;

import java.util.List;

public interface AuthCenterFacade {
	User validateServiceTicket(String serviceTicket);

	/**
	 * AuthFilter treats a null role as FORBIDDEN and this exception as UNAUTHORIZED.
	 */
	Role checkPermission(String userName, String url, int appId) throws UnAuthException;
	
	Role checkDataPermission(String menuUrl, String loginCookie, int appId);

	boolean hasRole(String loginCookie, String role, int appClientId);

	// 查询用户所有的数据权限
	List<DataPermission> allDataPermission(String loginCookie);
	
	// 以数据权限名称分组 查询用户所有的数据权限
	List<DataPermission> allDataPermissionOfApp(String loginCookie, int appId);
	
	// 保存操作日志
	void saveOperateLog(OperateLog log, int appClientId);

	List<UserDetail> queryUser(String userName);
	
	String createUserForOS(OSUser user, int appClientId, String currentOSUser);

	User getUser(String loginCookie);
	
	List<Role> queryUserRole(String loginCookie, int appClientId);
}
