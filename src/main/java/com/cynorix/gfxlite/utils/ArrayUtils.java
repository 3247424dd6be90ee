/*
 * Converts boxed lists to primitive arrays, compares float arrays element by element, and copies
 * slices out of float and short arrays.
 */
package com.cynorix.gfxlite.utils;

import java.util.List;

public class ArrayUtils {
	public static float[] toFloatArray(List<Float> data) {
		float[] ret = new float[data.size()];
		for (int i = 0; i < data.size(); i++)
			ret[i] = data.get(i);
		return ret;
	}
	
	public static short[] toShortArray(List<Integer> data) {
		short[] ret = new short[data.size()];
		for (int i = 0; i < data.size(); i++)
			ret[i] = (short)(int)data.get(i);
		return ret;
	}
	
	public static int[] toIntArray(List<Integer> data) {
		int[] ret = new int[data.size()];
		for (int i = 0; i < data.size(); i++)
			ret[i] = data.get(i);
		return ret;
	}
	
	public static boolean compareFloatArrays(float[] v1, float[] v2) {
		if (v1.length == v2.length) {
			for (int i=0; i<v1.length; i++)
				if (v1[i] != v2[i])
					return false;
			return true;
		}
		return false;
	}
	
	/**
	 * length is an end index, not a count: the copy holds a[offset..length-1]. For example, offset
	 * 2 and length 5 give three elements.
	 */
	public static float[] subarray(float[] a, int offset, int length) {
		float[] ret = new float[length - offset];
		System.arraycopy(a, offset, ret, 0, length - offset);
		return ret;
	}
	
	public static short[] subarray(short[] a, int offset, int length) {
		short[] ret = new short[length - offset];
		System.arraycopy(a, offset, ret, 0, length - offset);
		return ret;
	}
}
