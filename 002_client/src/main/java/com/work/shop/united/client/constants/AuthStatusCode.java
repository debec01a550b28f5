/*
 * Pairs each authentication outcome with a numeric code and a display message; the filters put one
 * of these values into a view model under the AUTH_STATUS key.
 */
package com.work.shop.united.client.constants;

public enum AuthStatusCode {
	OK(200, "OK"),
	FORBIDDEN(403, "Access Denied"),
	UNAUTHORIZED(401, "UnAuthorized"),
	INVALID_USERNAME_PASSWORD(421, "Invalid User Name Or Password"),
	BUSINESS_ERROR(520, "Business error"),
	INTERNAL_SERVER_ERROR(500, "Internal_Server_Error");
	
	public static final String AUTH_STATUS = "authStatus";
	int code;
	String message;
	
	AuthStatusCode(int code, String message){
		this.code = code;
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getCode() {
		return code;
	}
}
