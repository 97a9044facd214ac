/*
 * Entity for a multipart upload. It holds the file content and name plus string parameters sent as
 * form fields. Parameters are kept in a map created at construction and can only be read through
 * the accessors shown here.
 */
package com.rennofen.tastyclient.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Entity sent as multipart/form-data: its parameters as form fields and its content as the file
 * part.
 */
public class BinaryEntity extends ModelEntity {

	private String fileName;

	private final Map<String, String> params = new HashMap<String, String>();

	private byte[] content;

	public String getFileName() {
		return fileName;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public Set<String> getParameterNames() {
		// The returned set is the map's live key view, in HashMap order, so field order in the
		// request is not fixed.
		return params.keySet();
	}

	public byte[] getContent() {
		// The array is returned as stored, not copied, so changes to it affect the entity.
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	protected String[] parentIds() {
		return null;
	}
}
