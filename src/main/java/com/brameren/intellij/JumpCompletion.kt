package com.brameren.intellij

/**
 * A jump to lineNumber of fileName; verify, precede and follow let the target be realigned, and
 * all of them default to null, as for a skip shown as a jump.
 */
data class JumpCompletion(
    val fileName: String,
    val lineNumber: Int,
    val verify: String? = null,
    val precede: List<String>? = null,
    val follow: List<String>? = null,
    val isCreateFile: Boolean? = null,
    override var isIncomplete: Boolean = false,
    override var sourceStateId: Int,
    override var completionIndex: Int?,
) : AnyCompletion()
