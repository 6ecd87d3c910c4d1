/*
 * Holds an attachment's numeric id and file name, which Gson binds from the JSON keys id and
 * filename; only the id has a setter.
 */
package com.bririzo.merp.remote.dto.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attachment implements Serializable {
	@SerializedName("id")
	private long mId;
	@SerializedName("filename")
	private String mFileName;

	public long getId() {
		return mId;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setId(long id) {
		this.mId = id;
	}
}
