/*
 * Defines the closed set of items decoded from the binary's output; kotlinx.serialization picks
 * the subclass from each item's serial name, so a new kind needs its own subclass and name here.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response items received from the binary.
 */
@Serializable
sealed class ResponseItem {

    @Serializable
    @SerialName("text")
    data class CompletionText(
        val text: String
    ) : ResponseItem()

    @Serializable
    @SerialName("delete")
    data class Delete(
        val verify: String
    ) : ResponseItem()

    @Serializable
    @SerialName("dedent")
    data class Dedent(
        val text: String
    ) : ResponseItem()

    /**
     * Snake_case keys map to camelCase properties; absent verify, precede, follow or
     * is_create_file fields decode to their defaults instead of failing.
     */
    @Serializable
    @SerialName("jump")
    data class Jump(
        @SerialName("file_name") val fileName: String,
        @SerialName("line_number") val lineNumber: Int,
        val verify: String? = null,
        val precede: List<String> = emptyList(),
        val follow: List<String> = emptyList(),
        @SerialName("is_create_file") val isCreateFile: Boolean? = null
    ) : ResponseItem()

    @Serializable
    @SerialName("skip")
    data class Skip(
        val n: Int
    ) : ResponseItem()

    /**
     * Object items carry no fields, so the serial name alone identifies them.
     */
    @Serializable
    @SerialName("barrier")
    data object Barrier : ResponseItem()

    @Serializable
    @SerialName("end")
    data object End : ResponseItem()

    @Serializable
    @SerialName("finish_edit")
    data object FinishEdit : ResponseItem()
}
