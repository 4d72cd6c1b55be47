/*
 * A navigation destination. It is Serializable so that Router can store stacks of screens in
 * SavedStateHandle, and routeName gives the label passed to the route listener.
 */
package app.navigation

import java.io.Serializable

interface Screen : Serializable {

    fun routeName(): String

}
