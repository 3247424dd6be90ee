/*
 * Keeps, for each thread, pools of reusable math and collision objects for nine types, so code can
 * take temporaries without allocating each time. Each type has its own list of instances, a
 * position marking the next free slot, and an int stack of saved positions. A caller pushes to
 * save the position, gets as many instances as it needs, then pops to restore it, which makes
 * every instance handed out since that push available again. Lists only grow, so each one holds as
 * many instances as the deepest use so far. Calls for one type never move another type's position.
 */
package com.bulletphysics;

import com.bulletphysics.extras.gimpact.BoxCollision;
import com.bulletphysics.extras.gimpact.PrimitiveTriangle;
import com.bulletphysics.extras.gimpact.TriangleContact;
import com.bulletphysics.linearmath.Transform;

import java.util.ArrayList;

import javax.vecmath.Matrix3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * $Stack is a helper class to allocate objects on a thread-local stack.
 */
public final class $Stack {
    
    /**
     * Gives each thread its own instance, so pools and counters are never shared between threads
     * and no locking is needed. The ThreadLocal is raw, which is why get() casts.
     */
    public static final ThreadLocal threadLocal = new ThreadLocal() {
        protected Object initialValue() {
            return new $Stack();
        }
    };
    
    /**
     * Pooled Transform instances. Entries are appended but never removed, and get hands them out
     * in index order.
     */
    private ArrayList transformList = new ArrayList();
    /**
     * Saved positions, one per open push. It starts at 16 slots and doubles whenever a push finds
     * it full.
     */
    private int[] transformStack = new int[16];
    /**
     * Number of open pushes, which is also the next free index in transformStack.
     */
    private int transformCount = 0;
    /**
     * Index in transformList of the instance the next get returns. Instances below it belong to
     * callers whose push has not yet been popped.
     */
    private int transformPos = 0;
	
    /**
     * Each pooled type below repeats this four-field scheme of list, saved-position stack,
     * open-push count and next-free position.
     */
    private ArrayList aabbList = new ArrayList();
    private int[] aabbStack = new int[16];
    private int aabbCount = 0;
    private int aabbPos = 0;
	
    private ArrayList primitiveTriangleList = new ArrayList();
    private int[] primitiveTriangleStack = new int[16];
    private int primitiveTriangleCount = 0;
    private int primitiveTrianglePos = 0;
    
    private ArrayList triangleContactList = new ArrayList();
    private int[] triangleContactStack = new int[16];
    private int triangleContactCount = 0;
    private int triangleContactPos = 0;
    
    private ArrayList boxBoxTransformCacheList = new ArrayList();
    private int[] boxBoxTransformCacheStack = new int[16];
    private int boxBoxTransformCacheCount = 0;
    private int boxBoxTransformCachePos = 0;
	
    private ArrayList vector3fList = new ArrayList();
    private int[] vector3fStack = new int[16];
    private int vector3fCount = 0;
    private int vector3fPos = 0;
	
    private ArrayList quat4fList = new ArrayList();
    private int[] quat4fStack = new int[16];
    private int quat4fCount = 0;
    private int quat4fPos = 0;
    
    private ArrayList vector4fList = new ArrayList();
    private int[] vector4fStack = new int[16];
    private int vector4fCount = 0;
    private int vector4fPos = 0;
    
    private ArrayList matrix3fList = new ArrayList();
    private int[] matrix3fStack = new int[16];
    private int matrix3fCount = 0;
    private int matrix3fPos = 0;
    
    /**
     * Gets the <code>$Stack</code> for current thread.
     */
    public static $Stack get() {
        // Returns the calling thread's instance, created through initialValue the first time that
        // thread asks.
        return ($Stack)threadLocal.get();
    }
  
    /**
     * Doubles capacity, for example from 16 to 32, and copies the saved positions so every open
     * push keeps its value. Each resize method below does the same for its own stack.
     */
    private void resizeAABBStack() {
        int[] newStack = new int[aabbStack.length*2];
        System.arraycopy(aabbStack, 0, newStack, 0, aabbStack.length);
        aabbStack = newStack;
    }

    private void resizeBoxBoxTransformCacheStack() {
        int[] newStack = new int[boxBoxTransformCacheStack.length*2];
        System.arraycopy(boxBoxTransformCacheStack, 0, newStack, 0, boxBoxTransformCacheStack.length);
        boxBoxTransformCacheStack = newStack;
    }
    
    private void resizePrimitiveTriangleStack() {
        int[] newStack = new int[primitiveTriangleStack.length*2];
        System.arraycopy(primitiveTriangleStack, 0, newStack, 0, primitiveTriangleStack.length);
        primitiveTriangleStack = newStack;
    }
    
    private void resizeTriangleContactStack() {
        int[] newStack = new int[triangleContactStack.length*2];
        System.arraycopy(triangleContactStack, 0, newStack, 0, triangleContactStack.length);
        triangleContactStack = newStack;
    }
    
    private void resizeTransformStack() {
        int[] newStack = new int[transformStack.length*2];
        System.arraycopy(transformStack, 0, newStack, 0, transformStack.length);
        transformStack = newStack;
    }

    private void resizeMatrix3fStack() {
        int[] newStack = new int[matrix3fStack.length*2];
        System.arraycopy(matrix3fStack, 0, newStack, 0, matrix3fStack.length);
        matrix3fStack = newStack;
    }

    private void resizeQuat4fStack() {
        int[] newStack = new int[quat4fStack.length*2];
        System.arraycopy(quat4fStack, 0, newStack, 0, quat4fStack.length);
        quat4fStack = newStack;
    }

    private void resizeVector3fStack() {
        int[] newStack = new int[vector3fStack.length*2];
        System.arraycopy(vector3fStack, 0, newStack, 0, vector3fStack.length);
        vector3fStack = newStack;
    }

    private void resizeVector4fStack() {
        int[] newStack = new int[vector4fStack.length*2];
        System.arraycopy(vector4fStack, 0, newStack, 0, vector4fStack.length);
        vector4fStack = newStack;
    }
    
    /**
     * Returns the instance at aabbPos and advances the position. When the position equals the list
     * size, a new instance is appended first, so allocation happens only while use runs deeper
     * than ever before. The instance is not reset and may still hold an earlier user's values, so
     * the caller must set it before reading it.
     */
    public BoxCollision.AABB get$com$bulletphysics$extras$gimpact$BoxCollision$AABB() {
        if (aabbPos == aabbList.size()) {
            aabbList.add(new BoxCollision.AABB());
        }
        return (BoxCollision.AABB)aabbList.get(aabbPos++);
    }
	
    /**
     * Takes a pooled instance as above and copies arg into it with set. The result starts equal to
     * arg but is a different, pooled object.
     */
    public BoxCollision.AABB get$com$bulletphysics$extras$gimpact$BoxCollision$AABB(BoxCollision.AABB arg) {
        BoxCollision.AABB result = get$com$bulletphysics$extras$gimpact$BoxCollision$AABB();
        result.set(arg);
        return result;
    }

    /**
     * Same get-or-append step as for AABB, applied to BoxBoxTransformCache.
     */
    public BoxCollision.BoxBoxTransformCache get$com$bulletphysics$extras$gimpact$BoxCollision$BoxBoxTransformCache() {
        if (boxBoxTransformCachePos == boxBoxTransformCacheList.size()) {
            boxBoxTransformCacheList.add(new BoxCollision.BoxBoxTransformCache());
        }
        return (BoxCollision.BoxBoxTransformCache)boxBoxTransformCacheList.get(boxBoxTransformCachePos++);
    }
	
    public BoxCollision.BoxBoxTransformCache get$com$bulletphysics$extras$gimpact$BoxCollision$BoxBoxTransformCache(BoxCollision.BoxBoxTransformCache arg) {
        BoxCollision.BoxBoxTransformCache result = get$com$bulletphysics$extras$gimpact$BoxCollision$BoxBoxTransformCache();
        result.set(arg);
        return result;
    }

    public PrimitiveTriangle get$com$bulletphysics$extras$gimpact$PrimitiveTriangle() {
        if (primitiveTrianglePos == primitiveTriangleList.size()) {
            primitiveTriangleList.add(new PrimitiveTriangle());
        }
        return (PrimitiveTriangle)primitiveTriangleList.get(primitiveTrianglePos++);
    }
	
    /**
     * The copy is made through PrimitiveTriangle.set, so the result holds whatever that method
     * copies from arg.
     */
    public PrimitiveTriangle get$com$bulletphysics$extras$gimpact$PrimitiveTriangle(PrimitiveTriangle arg) {
        PrimitiveTriangle result = get$com$bulletphysics$extras$gimpact$PrimitiveTriangle();
        result.set(arg);
        return result;
    }
    
    public TriangleContact get$com$bulletphysics$extras$gimpact$TriangleContact() {
        if (triangleContactPos == triangleContactList.size()) {
            triangleContactList.add(new TriangleContact());
        }
        return (TriangleContact)triangleContactList.get(triangleContactPos++);
    }
	
    public TriangleContact get$com$bulletphysics$extras$gimpact$TriangleContact(TriangleContact arg) {
        TriangleContact result = get$com$bulletphysics$extras$gimpact$TriangleContact();
        result.set(arg);
        return result;
    }
	
    /**
     * Example: with 3 Transforms in the list and transformPos at 2, the first call returns index 2
     * and leaves the position at 3. The second call finds 3 equal to the size, appends a fourth
     * instance and returns index 3, leaving the position at 4.
     */
    public Transform get$com$bulletphysics$linearmath$Transform() {
        if (transformPos == transformList.size()) {
            transformList.add(new Transform());
        }
        return (Transform)transformList.get(transformPos++);
    }
	
    public Transform get$com$bulletphysics$linearmath$Transform(Transform arg) {
        Transform result = get$com$bulletphysics$linearmath$Transform();
        result.set(arg);
        return result;
    }
	
    public Matrix3f get$javax$vecmath$Matrix3f() {
        if (matrix3fPos == matrix3fList.size()) {
            matrix3fList.add(new Matrix3f());
        }
        return (Matrix3f)matrix3fList.get(matrix3fPos++);
    }
    
    public Matrix3f get$javax$vecmath$Matrix3f(Matrix3f arg) {
        Matrix3f result = get$javax$vecmath$Matrix3f();
        result.set(arg);
        return result;
    }
	
    public Quat4f get$javax$vecmath$Quat4f() {
        if (quat4fPos == quat4fList.size()) {
            quat4fList.add(new Quat4f());
        }
        return (Quat4f)quat4fList.get(quat4fPos++);
    }
    
    public Quat4f get$javax$vecmath$Quat4f(Quat4f arg) {
        Quat4f result = get$javax$vecmath$Quat4f();
        result.set(arg);
        return result;
    }
    
    /**
     * Instances from this method stay valid only until the pop that matches the latest push. After
     * that, a later get can hand the same object to other code, so references must not be kept
     * past the pop.
     */
    public Vector3f get$javax$vecmath$Vector3f() {
        if (vector3fPos == vector3fList.size()) {
            vector3fList.add(new Vector3f());
        }
        return (Vector3f)vector3fList.get(vector3fPos++);
    }
    
    public Vector3f get$javax$vecmath$Vector3f(Vector3f arg) {
        Vector3f result = get$javax$vecmath$Vector3f();
        result.set(arg);
        return result;
    }
    
    public Vector4f get$javax$vecmath$Vector4f() {
        if (vector4fPos == vector4fList.size()) {
            vector4fList.add(new Vector4f());
        }
        return (Vector4f)vector4fList.get(vector4fPos++);
    }
    
    public Vector4f get$javax$vecmath$Vector4f(Vector4f arg) {
        Vector4f result = get$javax$vecmath$Vector4f();
        result.set(arg);
        return result;
    }
	
    /**
     * Restores the position saved by the latest push of this type, so every AABB taken since then
     * can be handed out again. Their contents are left as they are. Each pop must follow a
     * matching push: with no open push the count becomes -1 and the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void pop$com$bulletphysics$extras$gimpact$BoxCollision$AABB() {
        aabbPos = aabbStack[--aabbCount];
    }

    public void pop$com$bulletphysics$extras$gimpact$BoxCollision$BoxBoxTransformCache() {
        boxBoxTransformCachePos = boxBoxTransformCacheStack[--boxBoxTransformCacheCount];
    }
    
    public void pop$com$bulletphysics$extras$gimpact$PrimitiveTriangle() {
        primitiveTrianglePos = primitiveTriangleStack[--primitiveTriangleCount];
    }
    
    public void pop$com$bulletphysics$extras$gimpact$TriangleContact() {
        triangleContactPos = triangleContactStack[--triangleContactCount];
    }
    
    /**
     * Example: a push saves 5 and two gets move transformPos to 7. This pop sets the position back
     * to 5 and lowers transformCount by one, so the next get returns index 5 again.
     */
    public void pop$com$bulletphysics$linearmath$Transform() {
        transformPos = transformStack[--transformCount];
    }
    
    public void pop$javax$vecmath$Matrix3f() {
        matrix3fPos = matrix3fStack[--matrix3fCount];
    }
	
    public void pop$javax$vecmath$Quat4f() {
        quat4fPos = quat4fStack[--quat4fCount];
    }
    
    public void pop$javax$vecmath$Vector3f() {
        vector3fPos = vector3fStack[--vector3fCount];
    }
    
    public void pop$javax$vecmath$Vector4f() {
        vector4fPos = vector4fStack[--vector4fCount];
    }
    
    /**
     * Saves the current position on top of the stack, growing the stack first when it is full, so
     * nesting depth is limited only by memory. Pushes and pops of one type must pair up in
     * last-in, first-out order, otherwise a pop restores a position belonging to another caller.
     */
    public void push$com$bulletphysics$extras$gimpact$BoxCollision$AABB() {
        if (aabbCount == aabbStack.length) {
            resizeAABBStack();
        }
        aabbStack[aabbCount++] = aabbPos;
    }

    public void push$com$bulletphysics$extras$gimpact$BoxCollision$BoxBoxTransformCache() {
        if (boxBoxTransformCacheCount == boxBoxTransformCacheStack.length) {
            resizeBoxBoxTransformCacheStack();
        }
        boxBoxTransformCacheStack[boxBoxTransformCacheCount++] = boxBoxTransformCachePos;
    }
    
    public void push$com$bulletphysics$extras$gimpact$PrimitiveTriangle() {
        if (primitiveTriangleCount == primitiveTriangleStack.length) {
            resizePrimitiveTriangleStack();
        }
        primitiveTriangleStack[primitiveTriangleCount++] = primitiveTrianglePos;
    }
    
    public void push$com$bulletphysics$extras$gimpact$TriangleContact() {
        if (triangleContactCount == triangleContactStack.length) {
            resizeTriangleContactStack();
        }
        triangleContactStack[triangleContactCount++] = triangleContactPos;
    }
    
    /**
     * Only the Transform position is saved here. A method that also takes vectors or matrices must
     * push and later pop each of those types separately.
     */
    public void push$com$bulletphysics$linearmath$Transform() {
        if (transformCount == transformStack.length) {
            resizeTransformStack();
        }
        transformStack[transformCount++] = transformPos;
    }
    
    public void push$javax$vecmath$Matrix3f() {
        if (matrix3fCount == matrix3fStack.length) {
            resizeMatrix3fStack();
        }
        matrix3fStack[matrix3fCount++] = matrix3fPos;
    }
    
    public void push$javax$vecmath$Quat4f() {
        if (quat4fCount == quat4fStack.length) {
            resizeQuat4fStack();
        }
        quat4fStack[quat4fCount++] = quat4fPos;
    }
    
    /**
     * Nested calls each push before taking vectors. Inner pops then return only the inner call's
     * instances, while the outer call's instances, which lie below the saved position, stay
     * reserved.
     */
    public void push$javax$vecmath$Vector3f() {
        if (vector3fCount == vector3fStack.length) {
            resizeVector3fStack();
        }
        vector3fStack[vector3fCount++] = vector3fPos;
    }
    
    /**
     * Same save step for Vector4f. It is independent of the Vector3f stack even though both hold
     * vectors.
     */
    public void push$javax$vecmath$Vector4f() {
        if (vector4fCount == vector4fStack.length) {
            resizeVector4fStack();
        }
        vector4fStack[vector4fCount++] = vector4fPos;
    }
}
