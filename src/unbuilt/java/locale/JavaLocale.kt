/*
 * Supplies the PlatformLocale language tag from java.util.Locale's BCP 47 tag.
 */
package locale

import java.util.Locale

class JavaLocale(val locale: Locale) : PlatformLocale {
    override fun languageTag(): String {
        return locale.toLanguageTag()
    }
}
