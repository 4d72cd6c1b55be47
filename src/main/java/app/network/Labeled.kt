/*
 * An interface for items carrying an optional title, subtitle and description.
 */
package app.network

interface Labeled {
    val title: String?

    val subtitle: String?

    val description: String?
}
