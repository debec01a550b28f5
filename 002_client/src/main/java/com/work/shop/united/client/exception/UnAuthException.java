/*
 * Checked exception declared by AuthCenterFacade.checkPermission; AuthFilter answers it with an
 * UNAUTHORIZED view.
 */
package com.work.shop.united.client.exception;

public class UnAuthException extends Exception {

	private static final long serialVersionUID = -7124840179603136285L;

	public UnAuthException() {
		super();
	}

	public UnAuthException(String msg) {
		super(msg);
	}

	public UnAuthException(Throwable t) {
		super(t);
	}
}
