/*
 * Builds fixed in-memory sneaker and brand data with repeated placeholder text, usable without any
 * network call.
 */
package app.network

import by.elmera.network.Brand
import by.elmera.network.Sneaker
import kotlinx.datetime.Instant

/**
 * A private Brand built from three positional strings. No code in this file reads it.
 */
private val adidasBrand = Brand(
    "Adidas",
    "Enter the otherworldly universe of Alessandro Michele. \u2028From classic Florentine house codes to ‘80s sporting influences, Gucci saddles up the past and the future with its equestrian roots.",
    "asdasd"
)

/**
 * Returns 21 sneakers, one for each i from 0 to 20 inclusive. All are identical and share the same
 * id, because the loop index is never used.
 */
fun sampleSneakers(): List<Sneaker> {
    val models = mutableListOf<Sneaker>()
    for (i in 0..20) {
        // Long filler text, built by joining repeated pieces.
        val a: String = "pro model spider man " +
                "pro model spider man" +
                "pro model spider man " +
                "pro model spider man " +
                "pro model spider man " +
                "pro model spider ma"
        val b: String = """descdescdesc descdescdescdescdescdesc descdescdescdescdescdesc descdescdesc descdesc vdescv descv descv  descdescdescdesc"""
        models.add(
            Sneaker(
                "1",
                "Abidooooos",
                a,
                "http://google.com",
                "https://assets.example/test_fixtures/CQ7629_100.png",
                b,
                Instant.DISTANT_PAST,
                "",
                "",
                "100$",
                null,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
            )
        )
    }
    return models
}
