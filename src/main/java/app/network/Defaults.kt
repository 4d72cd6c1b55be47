/*
 * An empty class whose companion object exists to hold extension members.
 */
package app.network

class Defaults {
    companion object
}
