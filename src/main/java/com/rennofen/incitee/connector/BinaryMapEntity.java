/*
 * Model entity carrying a Bitmap, its file name and named string parameters, which
 * BinaryMapEntityConnector turns into a multipart form body. The title is simply the parameter
 * stored under "title". parentIds is handed to the ModelEntity superclass through the parentIds()
 * override.
 */
package com.rennofen.incitee.connector;

import android.graphics.Bitmap;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BinaryMapEntity extends ModelEntity
{
	public static final String TITLE = "title";
	
	private String filename;
	
	/**
	 * HashMap, so a repeated name overwrites the earlier value and iteration order, and thus part
	 * order in the body, is not fixed.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	
	private String[] parentIds;
	
	private Bitmap content;

	public String getFileName()
	{
		return filename;
	}

	public void setFileName(String filename)
	{
		this.filename = filename;
	}
	
	public String getTitle()
	{
		// Returns null when no title was set.
		return params.containsKey(TITLE) ? params.get(TITLE) : null;
	}

	public void setTitle(String title)
	{
		params.put(TITLE, title);
	}
	
	public void setParam(String name, String value)
	{
		this.params.put(name, value);
	}
	
	public String getParam(String name)
	{
		return this.params.get(name);
	}
	
	public Set<String> getParameterNames()
	{
		// Returns the map's live key view, not a copy.
		return this.params.keySet();
	}
	
	@Override
	protected String[] parentIds()
	{
		return this.parentIds;
	}

	public void setParentIds(String... parentIds)
	{
		// Stores the varargs array as passed.
		this.parentIds = parentIds;
	}

	public Bitmap getContent()
	{
		return content;
	}

	public void setContent(Bitmap content)
	{
		this.content = content;
	}
}
