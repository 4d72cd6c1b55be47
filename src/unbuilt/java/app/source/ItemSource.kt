/*
 * Describes a source of T values: a count plus an ItemStream of them.
 */
package app.source

import stream.ItemStream

interface ItemSource<T> {
    val count: Int
    fun items(): ItemStream<T>
}
