/*
 * Pairs a cursor position update with a file update; both references are fixed at construction.
 */
package com.brameren.intellij.binary

class LastState (
    val cursor: StateUpdate.CursorPositionUpdate,
    val document: StateUpdate.FileUpdate
)
