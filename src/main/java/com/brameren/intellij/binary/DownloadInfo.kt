/*
 * kotlinx-serializable result with an optional download URL and version, plus an error string that
 * defaults to null.
 */
package com.brameren.intellij.binary

import kotlinx.serialization.Serializable

@Serializable
data class DownloadInfo(val downloadUrl: String?, val version: Long?, val error: String? = null)
