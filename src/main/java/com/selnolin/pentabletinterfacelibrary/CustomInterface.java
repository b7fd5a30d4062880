/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.selnolin.pentabletinterfacelibrary;

public interface CustomInterface {
}
