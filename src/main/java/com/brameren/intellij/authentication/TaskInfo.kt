/*
 * Snapshot of a running task's name and optional completion percentage.
 */
package com.brameren.intellij.authentication

data class TaskInfo(
    val task: String,
    val percentComplete: Long?
)
