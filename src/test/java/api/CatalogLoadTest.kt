/*
 * Robolectric tests that start AppHost with its local server and take the config and User from
 * Koin. They check that prepare signs in and loads the catalog, that a load that fails is queued
 * and a later retry loads it, that a failing retry does not block the next pass, and that
 * decryptPayload opens sealed data.
 */
package api

import app.layout.LayoutUtils
import app.network.Filter
import app.network.Filter.FilterType
import host.AppHost
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CatalogLoadTest {
    private val host = AppHost().start()
    private val server = host.server
    private val config = GlobalContext.get().get<User.Config>()
    private val privateKey = config.privateKey
    private val cacheDir = config.cacheDir
    private val user = GlobalContext.get().get<User>()

    @After
    fun tearDown() = host.stop()

    /**
     * Shared check for a loaded catalog: the fixture's three brands in order, eight sneakers, a
     * sample of filters, the sneakers list matching the feed, and loading finished.
     */
    private fun assertCatalogLoaded() {
        val feed = user.feed.value
        assertEquals(listOf("Nova", "Arcline", "Tallo"), feed.brands.map { it.name })
        assertEquals(8, feed.sneakers.size)
        assertTrue(feed.filters.containsAll(listOf(Filter(FilterType.GENDER, "kids"), Filter(FilterType.HEIGHT, "high"),
            Filter(FilterType.STYLE, "court"), Filter(FilterType.BRANDS, "Tallo"))))
        assertEquals(feed.sneakers, user.sneakers.value)
        assertFalse(user.isLoading.value)
    }

    @Test
    fun prepareSignsInAndLoadsTheCatalog() {
        host.await { user.prepare() }
        assertCatalogLoaded()
        // Each sneaker's card and detail images came through its shared render model.
        assertEquals(16, File(cacheDir, "images").list()!!.size)
    }

    @Test
    fun aLoadWithTheServerDownIsQueuedAndItsRetryLoads() {
        server.stop()
        host.await { user.prepare() }
        // With the server stopped, the failed load becomes one entry in the store's queue, the
        // feed stays empty and loading still ends.
        assertEquals(1, user.store.queue.value.size)
        assertTrue(user.feed.value.sneakers.isEmpty())
        assertFalse(user.isLoading.value)

        server.start()
        host.await { user.store.retryAll() }
        assertCatalogLoaded()
        assertTrue(user.store.queue.value.isEmpty())
    }

    @Test
    fun aRetryThatThrowsStillEndsItsPassSoALaterRetryRuns() {
        user.store.handleError(IOException("first")) { throw IOException("retry failed") }
        // The failure thrown by the retry comes out of retryAll; the second handleError shows that
        // the pass still ended.
        assertTrue(runCatching { host.await { user.store.retryAll() } }.isFailure)
        var retried = false
        user.store.handleError(IOException("second")) { retried = true }
        host.await { user.store.retryAll() }
        assertTrue(retried)
    }

    @Test
    fun decryptPayloadOpensSealedDataAndRejectsAnAlteredTag() {
        val sealed = server.seal("catalog".toByteArray())
        assertEquals("catalog", String(LayoutUtils.decryptPayload(server.apiKey, sealed, privateKey)))
        // Flips the lowest bit of the last byte. decryptPayload then returns an empty array
        // instead of throwing.
        sealed[sealed.lastIndex] = (sealed.last().toInt() xor 1).toByte()
        assertEquals(0, LayoutUtils.decryptPayload(server.apiKey, sealed, privateKey).size)
    }
}
