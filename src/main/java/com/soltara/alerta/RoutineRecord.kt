/*
 * An immutable value that holds a timestamp, a record type and a free-text detail.
 */
package com.soltara.alerta

data class RoutineRecord(val time: Long, val type: String, val detail: String)
