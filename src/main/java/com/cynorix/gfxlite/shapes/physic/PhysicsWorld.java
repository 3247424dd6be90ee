/*
 * Builds and wraps a JBullet discrete dynamics world and adds collision reporting on top. Bodies
 * enter and leave the simulation through addRigidBody and removeRigidBody. A separate map records
 * which bodies report contacts and to which listener. After each internal substep the tick
 * callback scans the dispatcher's contact manifolds and calls the listeners of pairs whose two
 * bodies are both registered.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.broadphase.BroadphaseInterface;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.InternalTickCallback;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.util.ObjectArrayList;
import com.cynorix.gfxlite.engine.CollisionListener;

import java.util.HashMap;

import javax.vecmath.Vector3f;

public class PhysicsWorld {
	private final DiscreteDynamicsWorld world;
	private InternalTick internalTickCallback = new InternalTick();
	/**
	 * Registered bodies mapped to their listener. A null value keeps the body matchable as the
	 * other side of a pair without a callback of its own.
	 */
	private HashMap<RigidBody, CollisionListener> collisionBodies = new HashMap<RigidBody, CollisionListener>();

	public PhysicsWorld() {
		DefaultCollisionConfiguration dcc = new DefaultCollisionConfiguration();
		CollisionDispatcher dispatcher = new CollisionDispatcher(dcc);
		BroadphaseInterface broadphase = new DbvtBroadphase();
		SequentialImpulseConstraintSolver solver = new SequentialImpulseConstraintSolver();
		world = new DiscreteDynamicsWorld(dispatcher, broadphase, solver, dcc);
		// Hooks the tick callback into the world so contacts are checked after each internal
		// substep.
		setInternalTickCallback(internalTickCallback);
	}
	
	public void addCollisionable(RigidBody body) {
		collisionBodies.put(body, null);
	}
	
	public void addCollisionable(RigidBody body, CollisionListener l) {
		collisionBodies.put(body, l);
	}
	
	public void addRigidBody(RigidBody body) {
		world.addRigidBody(body.getJBulletRigidBody());
	}
	
	/**
	 * Runs as many fixed 1/60 s substeps as timeStep needs, so 0.05 runs three. Returns the number
	 * of substeps taken.
	 */
	public int stepSimulation(float timeStep) {
		// The cap is one above the rounded-up substep count, so it never cuts the steps timeStep
		// needs; 0.5 gives ceil(30) + 1 = 31.
		return stepSimulation(timeStep, (int) Math.ceil(timeStep * 60f) + 1, 1f / 60f);
	}
	
	public int stepSimulation(float timeStep, int maxSubSteps) {
		return stepSimulation(timeStep, maxSubSteps, 1f / 60f);
	}
	
	public int stepSimulation(float timeStep, int maxSubSteps, float timeFixed) {
		return world.stepSimulation(timeStep, maxSubSteps, timeFixed);
	}
	
	public void setGravity(Vector3f g) {
		world.setGravity(g);
	}
	
	public ObjectArrayList<CollisionObject> getCollisionObjectArray() {
		return world.getCollisionObjectArray();
	}
	
	public Vector3f getGravity(Vector3f g) {
		return world.getGravity(g);
	}
	
	public void setInternalTickCallback(InternalTickCallback cb){
		world.setInternalTickCallback(cb, 0);
	}
	
	public void removeRigidBody(RigidBody body) {
		world.removeRigidBody(body.getJBulletRigidBody());
	}
	
	private class InternalTick extends InternalTickCallback {
		
		public void internalTick(DynamicsWorld world, float timeStep) {
			if (!collisionBodies.isEmpty()) {
				for(int i = 0; i < world.getDispatcher().getNumManifolds(); i++){
			         PersistentManifold pm = world.getDispatcher().getManifoldByIndexInternal(i);
			         // Both sides are cast to JBullet rigid bodies, so the world must hold only
			         // those.
			         com.bulletphysics.dynamics.RigidBody a = (com.bulletphysics.dynamics.RigidBody) pm.getBody0();
			         com.bulletphysics.dynamics.RigidBody b = (com.bulletphysics.dynamics.RigidBody) pm.getBody1();
			         if(pm.getNumContacts() > 0) {
				         RigidBody body0 = null, body1 = null;
				         // A linear scan matches through RigidBody.equals, which also accepts the
				         // raw JBullet body, so the wrapper keys are found from the raw manifold
				         // bodies.
				         for (RigidBody collisionBody : collisionBodies.keySet()) {
				        	 if (collisionBody.equals(a)) {
				        		 body0 = collisionBody;
				        	 }
				        	 if (collisionBody.equals(b)) {
				        		 body1 = collisionBody;
				        	 }
				         }
				         // Both bodies must be registered. Each non-null listener then gets the
				         // pair in manifold order, so a listener registered for both bodies is
				         // called twice.
				         if (body0 != null && body1 != null) {
				        	 if (collisionBodies.get(body0) != null)
				        		 collisionBodies.get(body0).physicCollision(body0, body1, world.getDispatcher().getManifoldByIndexInternal(i));
				        	 if (collisionBodies.get(body1) != null)
				        		 collisionBodies.get(body1).physicCollision(body0, body1, world.getDispatcher().getManifoldByIndexInternal(i));
				         }
			         }
				}
			}	
		}

	}
	

}
