/*
 * Reports a contact between two scene nodes as an EventObject. The constructor keeps the source
 * and both nodes, and the getters return the nodes exactly as passed, null included.
 */
package app.render.event;

import app.render.mesh.SceneNode;

import java.util.EventObject;

public class ContactEvent extends EventObject {
    private final SceneNode bodyA;
    private final SceneNode bodyB;

    public ContactEvent(Object source, SceneNode bodyA, float pointA, float pointB, SceneNode bodyB) {
        super(source);
        this.bodyA = bodyA;
        this.bodyB = bodyB;
    }

    public SceneNode getBodyA() {
        return bodyA;
    }

    public SceneNode getBodyB() {
        return bodyB;
    }
}
