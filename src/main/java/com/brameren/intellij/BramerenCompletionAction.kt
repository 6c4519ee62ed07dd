package com.brameren.intellij

/**
 * Declares no members; an action opts in just by implementing it.
 */
interface BramerenCompletionAction // marker interface for completion actions to prioritize them in the action promoter
