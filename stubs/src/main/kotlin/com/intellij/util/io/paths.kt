// Stand-in of the IntelliJ Platform API (not the real SDK): only what the plug-in calls, doing the plain real thing.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.isFile(): Boolean = Files.isRegularFile(this)
