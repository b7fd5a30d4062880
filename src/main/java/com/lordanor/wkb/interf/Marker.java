/*
 * Declares no members; implementing it only adds this type to a class.
 */
package com.lordanor.wkb.interf;

public interface Marker {
}
