/*
 * Holds one gallery cell's state: its file key and path, selection and flag marks, and a count
 * that adapters display.
 */
package com.zenmerex.fastcam.gallery;

public class GalleryItem
{
	private String key;
	private String path;
	private boolean selected;
	private String fileName;
	private int count;
	private boolean flagged;
	private boolean loaded;

	GalleryItem(String key, String path, int count)
	{
		this.selected = false;
		this.key = "";
		this.path = "";
		this.count = 0;
		this.fileName = "";
		this.flagged = false;
		this.loaded = false;
		
		// setPath runs after setKey so that getPath can fall back to the key when the given path
		// is null.
		this.setKey(key);
		this.setPath(path);
		// fileName keeps the leading slash, so key "/sd/x/a.jpg" with a null path gives "/a.jpg".
		// The path must contain "/", or substring(-1) throws.
		this.setFileName(this.getPath().substring(this.getPath().lastIndexOf("/")));
		this.setCount(count);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getPath()
	{
		// falls back to the key when no separate path is set
		return (this.path == null ? this.key : this.path);
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void incrementCount()
	{
		this.count++;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}	
}
