/*
 * Lists the app's screens as a sealed hierarchy. Each screen carries the route string that
 * routeName returns for the navigation Screen interface. The try-on variants are data classes
 * whose defaulted fields name their sub-parts. Paper groups the two documents that PolicyFragment
 * displays.
 */
package app.ui

import app.navigation.Screen as AppScreen

sealed class Screen(val route : String) : AppScreen {
    override fun routeName() = route
    object Splash : Screen("splash")
    object Onboarding : Screen("onboarding")
    object  Details: Screen("details")
    object  Share: Screen("share")
    object  Catalog: Screen("catalog")
    object  BrandPage: Screen("brand page")
    object  SneakersPage: Screen("sneakers page")
    object  CatalogFilters: Screen("catalog filters")
    object  BrandsFilter: Screen("brands filter")

    /**
     * All-default instances compare equal because data class equality uses these fields.
     */
    data class TryOn(
        val menu: String = "menu",
        val feed: String = "feed",
        val overlay: String = "overlay"
    ) : Screen("try on")

    object   CatalogSneakerDetails: Screen("catalog sneaker details ")
    object FamilyPolicy : Screen("family policy")
    object UploadConsent : Screen("upload consent")

    data class CatalogTryOn(
        val feed: String = "feed",
        val overlay: String = "overlay"
    ) : Screen("catalog try on")

    object StudioCollection : Screen("studio collection")

    data class StudioTryOn(
        val show: String = "show",
        val feed: String = "feed",
        val overlay: String = "overlay",
    ) : Screen("studio try on")

    sealed class Paper(val title: String) : Screen(title) {
        /**
         * The title is also passed up as the route, so this returns the same value.
         */
        override fun routeName() = title
        object PrivacyPolicy : Paper("privacy policy")
        object TermsOfUse : Paper("terms of use")
    }

}
