/*
 * Carries a map of changed field values plus an optional ErpWarning; the no-argument constructor
 * leaves both null, and the other sets only the values.
 */
package com.bririzo.merp.remote.dto.response.model;

import java.io.Serializable;
import java.util.HashMap;

public class ErpOnChangeResult implements Serializable {

	private HashMap<String,Object> value;

	private ErpWarning warning;

	public ErpOnChangeResult(){}

	public ErpOnChangeResult(HashMap<String,Object> value){
		this.value=value;
	}

	public HashMap<String, Object> getValue() {
		return value;
	}

	public ErpWarning getWarning() {
		return warning;
	}
}
