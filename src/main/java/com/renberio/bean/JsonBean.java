package com.renberio.bean;

/**
 * Gson bean for the camera's get_properties.cgi reply. result is the camera's mode ("3" for the
 * positive response).
 */
public class JsonBean {
	private String result;

	public String getResult() {
		return result;
	}
}
