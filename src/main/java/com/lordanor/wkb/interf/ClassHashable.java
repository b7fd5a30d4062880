/*
 * Declares one method returning an int; implementers decide its meaning.
 */
package com.lordanor.wkb.interf;

public interface ClassHashable {

    int classHashCode();

}
