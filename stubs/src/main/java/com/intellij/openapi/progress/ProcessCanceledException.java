// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.openapi.progress;

/** Thrown when the platform cancels the work at hand. */
public class ProcessCanceledException extends RuntimeException {
}
