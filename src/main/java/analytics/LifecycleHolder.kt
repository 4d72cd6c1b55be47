/*
 * Declares a member-less interface; implementers need to provide nothing.
 */
package analytics

interface LifecycleHolder
