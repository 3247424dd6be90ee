package com.cynorix.gfxlite.engine;

/**
 * Interface para implementar las acciones sobre los dispositivos TOUCH.
 */
public interface OnShapeTouchListener {


	/**
	 * No arguments, so no touch position is passed.
	 */
	public void onTouch();

}
