/*
 * Two values that mark something as available or unavailable.
 */
package api

enum class Availability {
    AVAILABLE,
    UNAVAILABLE
}
