package com.briverix.rexvu.filectrl;

/**
 * A storage volume holding the DVR's card: its root folder and its kind.
 */
public class StorageInfo
{
	public static final int TYPE_SDCARD = 1;
	public static final int TYPE_USB = 2;

	private String path;
	private int type;

	public StorageInfo(String path, int type)
	{
		this.path = path;
		this.type = type;
	}

	public String getPath()
	{
		return path;
	}

	public int getType()
	{
		return type;
	}
}
