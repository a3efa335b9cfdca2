/*
 * Serializable holder whose single field, the install package URL, has a getter but no setter, so
 * it is filled by deserialization.
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class Update implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String url;		//新版本安装包的下载地址

	public String getUrl() {
		return url;
	}

}
