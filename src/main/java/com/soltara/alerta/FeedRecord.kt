/*
 * An immutable value pairs a time and a type with an ml amount, and its detail defaults to an
 * empty string.
 */
package com.soltara.alerta

data class FeedRecord(
    val time: Long,
    val type: String,
    val ml: Int,
    val detail: String = ""
)
