/*
 * Declares an empty class; it has no fields or methods.
 */
package com.lordanor.wkb.live.bean;

public class LiveTestAnswer {
}
