/*
 * Provides helpers over javax.vecmath matrices that treat vectors as rows multiplied on the left,
 * so rotations are transposed before use and translations sit in the bottom row. Most methods
 * modify the matrix or vector passed in, and anglesFromMatrix may also write to its argument.
 */
package com.cynorix.gfxlite.utils;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class MatrixUtils {
	public static void rotateM(Matrix4f m, float angle, float x, float y, float z) {
		Vector3f v = new Vector3f(x, y, z);
		v.normalize();
		Matrix4f tmp = new Matrix4f();
		tmp.setIdentity();
		// AxisAngle4f builds a rotation for column vectors, and transposing it makes it act on row
		// vectors. m.mul(tmp) then sets m = m × tmp, appending the rotation. Normalizing a zero
		// axis yields NaNs.
		tmp.setRotation(new AxisAngle4f(v.x, v.y, v.z, (float) Math.toRadians(angle)));
		tmp.transpose();
		m.mul(tmp);
	}
	
	public static void rotateM(Matrix3f m, float angle, float x, float y, float z) {
		Vector3f v = new Vector3f(x, y, z);
		v.normalize();
		Matrix4f tmp = new Matrix4f();
		tmp.setIdentity();
		tmp.setRotation(new AxisAngle4f(v.x, v.y, v.z, (float) Math.toRadians(angle)));
		tmp.transpose();
		// This is the same rotation, reduced to its upper-left 3×3 block.
		m.mul(getBasis(tmp));
	}

	public static void translateM(Matrix4f m, float x, float y, float z) {
		Matrix4f matrix = new Matrix4f();
		// setTranslation on a zero matrix puts x, y and z in column 3, and the transpose moves
		// them to row 3. Adding this to m shifts the offset by (x, y, z) as given, without
		// rotating or scaling it by m. For example, the identity translated by (1,2,3) holds 1, 2
		// and 3 at (3,0), (3,1) and (3,2).
		matrix.setTranslation(new Vector3f(x, y, z));
		matrix.transpose();
		m.add(matrix);
	}

	public static void multiplyMV(Matrix4f m, Vector4f v) {
		float[] arr = new float[16];
		arr[0] = v.x;
		arr[1] = v.y;
		arr[2] = v.z;
		arr[3] = v.w;
		// The vector fills row 0 of an otherwise zero matrix, so row 0 of vector × m equals v × m,
		// and that row is copied back into v.
		Matrix4f vector = new Matrix4f(arr);
		vector.mul(m);
		v.x = vector.getElement(0, 0);
		v.y = vector.getElement(0, 1);
		v.z = vector.getElement(0, 2);
		v.w = vector.getElement(0, 3);
	}
	
	public static void multiplyMV(Matrix3f m, Vector3f v) {
		float[] arr = new float[9];
		arr[0] = v.x;
		arr[1] = v.y;
		arr[2] = v.z;
		// This is the same row-vector product in 3D.
		Matrix3f vector = new Matrix3f(arr);
		vector.mul(m);
		v.x = vector.getElement(0, 0);
		v.y = vector.getElement(0, 1);
		v.z = vector.getElement(0, 2);
	}

	public static Matrix4f getIdentity() {
		Matrix4f ret = new Matrix4f();
		ret.setIdentity();
		return ret;
	}

	public static float[] matrixToArray(Matrix4f matrix) {
		return new float[] { 
				matrix.getElement(0, 0), matrix.getElement(0, 1), matrix.getElement(0, 2), matrix.getElement(0, 3), 
				matrix.getElement(1, 0), matrix.getElement(1, 1), matrix.getElement(1, 2), matrix.getElement(1, 3), 
				matrix.getElement(2, 0), matrix.getElement(2, 1), matrix.getElement(2, 2), matrix.getElement(2, 3), 
				matrix.getElement(3, 0), matrix.getElement(3, 1), matrix.getElement(3, 2), matrix.getElement(3, 3) };
	}

	public static Vector3f anglesFromMatrix(Matrix3f matrix) {
		// Row 2 is read as the terms of Euler angles, and two candidate sets are computed. The
		// first set is returned, with each angle negated and converted to degrees. For example,
		// with (2,0) = -1, y1 is 90° and the returned y is -90.
		float y1 = (float) -Math.asin(matrix.getElement(2, 0));
		float y2 = (float) Math.PI - y1;
		float x1 = (float) Math.atan2(matrix.getElement(2, 1) / Math.cos(y1), matrix.getElement(2, 2) / Math.cos(y1));
		float x2 = (float) Math.atan2(matrix.getElement(2, 1) / Math.cos(y2), matrix.getElement(2, 2) / Math.cos(y2));
		// A zero (0,0) entry is replaced by 1e-6 inside the caller's matrix itself.
		if (matrix.getElement(0, 0) == 0)
			matrix.setElement(0, 0, 1e-6f);
		float z1 = (float) Math.atan2(matrix.getElement(1, 0) / Math.cos(y1), matrix.getElement(0, 0) / Math.cos(y1));
		float z2 = (float) Math.atan2(matrix.getElement(1, 0) / Math.cos(y2), matrix.getElement(0, 0) / Math.cos(y2));
		return new Vector3f((float) -Math.toDegrees(x1), (float) -Math.toDegrees(y1), (float) -Math.toDegrees(z1));
	}

	/**
	 * Copies the upper-left 3×3 block, which holds the rotation and scale.
	 */
	public static Matrix3f getBasis(Matrix4f matrix) {
		Matrix3f ret = new Matrix3f();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				ret.setElement(i, j, matrix.getElement(i, j));
		return ret;
	}

	public static void scaleM(Matrix4f m, float x, float y, float z) {
		Matrix4f tmp = new Matrix4f(getIdentity());
		tmp.setElement(0, 0, x);
		tmp.setElement(1, 1, y);
		tmp.setElement(2, 2, z);
		// This sets m = m × diag(x, y, z, 1), which scales m's first three columns.
		m.mul(tmp);
	}

	public static Vector3f getTranslation(Matrix4f matrix) {
		// Reads row 3, where translateM places the offset.
		return new Vector3f(matrix.getElement(3, 0), matrix.getElement(3, 1), matrix.getElement(3, 2));
	}

	public static void swapRowCols(Matrix4f a, int rowCol1, int rowCol2) {
		Vector4f row = new Vector4f();
		// Swapping both the rows and then the columns renumbers two axes throughout. For example,
		// after swapping 0 and 2, the new entry (0,0) holds the old (2,2).
		a.getRow(rowCol1, row);
		Vector4f row2 = new Vector4f();
		a.getRow(rowCol2, row2);
		a.setRow(rowCol1, row2);
		a.setRow(rowCol2, row);

		Vector4f col = new Vector4f();
		a.getColumn(rowCol1, col);
		Vector4f col2 = new Vector4f();
		a.getColumn(rowCol2, col2);
		a.setColumn(rowCol1, col2);
		a.setColumn(rowCol2, col);
	}
}
