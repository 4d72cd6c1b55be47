package app.network

/**
 * Implementers must return non-null text for all three accessors.
 */
interface Labeled {
    fun title(): String

    fun subtitle(): String

    fun description(): String
}
