/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package app.render.scene;

public class RenderSettings {}
