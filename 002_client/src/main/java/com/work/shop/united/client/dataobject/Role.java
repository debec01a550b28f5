/*
 * Fieldless serializable type; a non-null Role from checkPermission grants access in the test auth
 * center.
 */
package com.work.shop.united.client.dataobject;

import java.io.Serializable;

public class Role implements Serializable {

	private static final long serialVersionUID = 1L;
}
