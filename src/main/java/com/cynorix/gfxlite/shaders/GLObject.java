/*
 * Holds one GL object id in a one-element array; an id of 0 means the object has no valid handle.
 */
package com.cynorix.gfxlite.shaders;

public abstract class GLObject 
{
	protected final int[] mHandle = new int[1];
	
	public GLObject()
	{
		mHandle[0] = 0;
	}
	
	public GLObject(int handle)
	{
		mHandle[0] = handle;
	}
	
	public int getGlHandle()
	{
		return mHandle[0];
	}
	
	public void setGlHandle(int handle)
	{
		mHandle[0] = handle;
	}
	
	public boolean isValid()
	{
		return (mHandle[0] != 0);
	}
}
