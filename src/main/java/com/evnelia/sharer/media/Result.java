/*
 * Marker interface with no methods; result kinds are told apart by class.
 */
package com.evnelia.sharer.media;

public interface Result {

}
