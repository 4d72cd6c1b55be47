package api

import app.layout.LayoutUtils
import app.network.Filter
import app.network.Filter.FilterType
import catalog.CatalogServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.security.KeyPairGenerator

class CatalogLoadTest {
    // Until App.onCreate gives the app's own key, a fresh key pair stands for it.
    private val privateKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    private val server = CatalogServer(privateKey).start()
    private val cacheDir = Files.createTempDirectory("cache").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val connectivity = object : ErrorStore {
        override val state = MutableStateFlow<LaunchBlock>({})
        override fun retry() {}
        override fun clear() {}
    }
    private val user = User.Impl(
        User.Config(privateKey, "android", server.baseUrl, cacheDir, 300L shl 20, "", false),
        onError = { _, _ -> }, connectivity = connectivity, scope = scope
    )

    @After
    fun tearDown() {
        server.stop()
        scope.cancel()
        cacheDir.deleteRecursively()
    }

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
    fun prepareSignsInAndLoadsTheCatalog() = runBlocking {
        user.prepare()
        assertCatalogLoaded()
        // Each sneaker's card and detail images came through its shared render model.
        assertEquals(16, File(cacheDir, "images").list()!!.size)
    }

    @Test
    fun aLoadWithTheServerDownIsQueuedAndItsRetryLoads() = runBlocking {
        server.stop()
        user.prepare()
        assertEquals(1, user.store.queue.value.size)
        assertTrue(user.feed.value.sneakers.isEmpty())
        assertFalse(user.isLoading.value)

        server.start()
        user.store.retryAll()
        assertCatalogLoaded()
        assertTrue(user.store.queue.value.isEmpty())
    }

    @Test
    fun decryptPayloadOpensSealedDataAndRejectsAnAlteredTag() {
        val sealed = server.seal("catalog".toByteArray())
        assertEquals("catalog", String(LayoutUtils.decryptPayload(server.apiKey, sealed, privateKey)))
        sealed[sealed.lastIndex] = (sealed.last().toInt() xor 1).toByte()
        assertEquals(0, LayoutUtils.decryptPayload(server.apiKey, sealed, privateKey).size)
    }
}
