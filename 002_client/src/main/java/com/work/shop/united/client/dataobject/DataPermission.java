/*
 * Fieldless serializable type with only a fixed serialVersionUID.
 */
package com.work.shop.united.client.dataobject;

import java.io.Serializable;

public class DataPermission implements Serializable {

	private static final long serialVersionUID = 1L;
}
