/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.priterex.screenrecorderkit.videorecorder.internal;

public final class EmptyMarkerEcho {
}
