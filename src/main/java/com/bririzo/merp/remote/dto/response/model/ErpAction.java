/*
 * Describes an action that extends BaseAction, with a resource model read from res_model, a name,
 * a parameter map, and untyped context and domain values whose shape callers must check
 * themselves.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.model.action.BaseAction;

import java.io.Serializable;
import java.util.HashMap;

public class ErpAction extends BaseAction implements Serializable {

	@SerializedName("res_model")
	private String resourceModel;

	private String name;

	private HashMap<String, Object> params;

	private Object context;

	private Object domain;

	/**
	 * Creates the map on the first call if it is still null, so callers always get a live map they
	 * can add entries to.
	 */
	public HashMap<String, Object> getParams() {
		if (params == null) {
			params = new HashMap<>();
		}
		return params;
	}

	public String getResourceModel() {
		return resourceModel;
	}

	public void setResourceModel(String resourceModel) {
		this.resourceModel = resourceModel;
	}

	public String getName() {
		return name;
	}

	public Object getContext() {
		return context;
	}

	public Object getDomain() {
		return domain;
	}

	public void setDomain(Object domain) {
		this.domain = domain;
	}

}
