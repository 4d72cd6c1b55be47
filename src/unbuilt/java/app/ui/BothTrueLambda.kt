/*
 * Suspending function object that returns true only when both flags are true.
 */
package app.ui

class BothTrueLambda(
) {
    
    suspend operator fun invoke(
        a: Boolean,
        b: Boolean,
    ): Boolean = a && b
}
