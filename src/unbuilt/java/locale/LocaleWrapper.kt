/*
 * Compares, hashes and prints locales only by language tag. Wrappers around different
 * PlatformLocale objects with the same tag are therefore equal.
 */
package locale

class LocaleWrapper(val platformLocale: PlatformLocale) {

    fun languageTag() = platformLocale.languageTag()

    /**
     * Null or a non-LocaleWrapper gives false. Otherwise the tags decide, which keeps equals
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is LocaleWrapper) {
            return false
        }
        if (this === other) {
            return true
        }

        return languageTag() == other.languageTag()
    }

    override fun hashCode(): Int {
        return languageTag().hashCode()
    }

    override fun toString(): String {
        return languageTag()
    }
}
