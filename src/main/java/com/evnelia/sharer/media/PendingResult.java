/*
 * Marker Result with no data, told apart only by its class.
 */
package com.evnelia.sharer.media;

public class PendingResult implements Result {
}
