/*
 * Keeps one user's sneaker-browsing session as flows and loads it on demand. Impl signs in once
 * and caches the Identity. It pulls the catalog into the feed and sneakers flows, then fetches
 * each sneaker's images through a per-item Deferred cache that shares one asset lookup per
 * sneaker. What prepare loads depends on the FilterMode set through setState, and failures go to
 * an ErrorQueue with a lambda that repeats the load. Studio render models are downloaded as zip
 * archives into the config's cache directory and extracted there, with every entry checked to stay
 * inside it.
 */
package api

import app.network.Filter
import app.network.SneakerItem
import app.network.downloadFile
import app.network.extractZipEntry
import app.network.fetchCollection
import app.util.assetFor
import by.elmera.network.Asset
import by.elmera.network.Brand
import by.elmera.network.Collection
import by.elmera.network.Meta
import by.elmera.network.Sneaker
import java.io.File
import java.io.IOException
import java.security.PrivateKey
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * cacheDir, sneaker, collection and items are mutable flows that callers write; the other flows
 * are written only by the implementation.
 */
interface User {
    val cacheDir: MutableStateFlow<File?>
    val feed: StateFlow<Catalog>
    val isLoading: StateFlow<Boolean>
    val sneaker: MutableStateFlow<Sneaker?>
    val collections: StateFlow<List<Collection.Sneaker>>
    val collection: MutableStateFlow<Collection.Sneaker?>
    val sneakers: StateFlow<List<Sneaker>>
    val store: ErrorQueue
    val items: MutableStateFlow<List<Filter>>
    val state: StateFlow<FilterMode>
    fun reset()

    // A session starts afresh: no queued errors and no load under way.
    fun start() = reset()

    // A session that ends drops the errors still waiting for a retry.
    fun stop() = store.clearHandled()
    /**
     * Loads whatever the current state asks for, so setState has to come first when the mode
     * should change.
     */
    suspend fun prepare()
    fun setState(mode: FilterMode)
    fun refresh()
    /**
     * Returns the directory the model was extracted into, or null when the sneaker has no model
     * URL or the download or extraction fails; onProgress receives whole percentages.
     */
    suspend fun studioRenderModel(sneaker: Collection.Sneaker, onProgress: (Int) -> Unit): File?
    fun sneakerImageAsync(item: SneakerItem): Deferred<File?>

    data class Config(
        val privateKey: PrivateKey,
        val label: String,
        val urlString: String,
        val cacheDir: File,
        val cacheSize: Long,
        val raw: String,
        val isStage: Boolean
    ) {
        // Each directory is created on first access to its property, not when the Config is built.
        val imagesDir: File by lazy { File(cacheDir, "images").apply { if (!exists()) mkdirs() } }
        val renderModelsDir: File by lazy { File(cacheDir, "render_models").apply { if (!exists()) mkdirs() } }
        val imagesToShareDir: File by lazy { File(cacheDir, "images_to_share").apply { if (!exists()) mkdirs() } }

        // The try-on SDK's settings come from the same config: the app's label is its key and user,
        // and the stage flag picks its options.
        val sdkKey get() = label
        val sdkUserId get() = label
        val sdkOptions get() = isStage
    }

    /**
     * Holds what sign-in yields; loadCatalog keeps one in the identity flow, and every image
     * request reads it from there.
     */
    data class Identity(
        val privateKey: PrivateKey,
        val meta: Meta,
        val blobPaths: Meta.StaticApi.UrlMapping.ReadOnlyMap,
        val apiKey: ByteArray,
        val assetList: List<Asset>
    )

    class Impl(
        private val config: Config,
        onError: (Throwable, String?) -> Unit,
        private val connectivity: ErrorStore,
        private val scope: CoroutineScope
    ) : User {
        /**
         * Null until the first sign-in, and set back to null by refreshData so the next load signs
         * in again.
         */
        private val identity = MutableStateFlow<Identity?>(null)
        private val feedState = MutableStateFlow(Catalog(emptyList(), emptyList(), emptyList()))
        private val sneakersState = MutableStateFlow<List<Sneaker>>(emptyList())
        private val collectionsState = MutableStateFlow<List<Collection.Sneaker>>(emptyList())
        private val loading = MutableStateFlow(false)
        private val selectedSneaker = MutableStateFlow<Sneaker?>(null)
        private val selectedCollection = MutableStateFlow<Collection.Sneaker?>(null)
        private val brand = MutableStateFlow<Brand?>(null)
        override val items = MutableStateFlow<List<Filter>>(emptyList())
        private val cacheDirState = MutableStateFlow<File?>(null)
        /**
         * Starts at EmptyPage, so a prepare call made before any setState loads the plain catalog.
         */
        override val state = MutableStateFlow<FilterMode>(FilterMode.EmptyPage)
        override val store = ErrorQueue(scope = scope, onError = onError)

        /**
         * Each entry holds the single download started for an item; later calls get the same
         * Deferred, even one that finished with null.
         */
        private val imageFiles = ConcurrentHashMap<SneakerItem, Deferred<File?>>()
        /**
         * Maps a sneaker to its one pending or finished asset lookup.
         */
        private val assetCache = ConcurrentHashMap<Sneaker, Deferred<List<Asset>>>()

        override val cacheDir: MutableStateFlow<File?> get() = cacheDirState
        override val feed: StateFlow<Catalog> get() = feedState
        override val isLoading: StateFlow<Boolean> get() = loading
        override val sneaker: MutableStateFlow<Sneaker?> get() = selectedSneaker
        override val collections: StateFlow<List<Collection.Sneaker>> get() = collectionsState
        override val collection: MutableStateFlow<Collection.Sneaker?> get() = selectedCollection
        override val sneakers: StateFlow<List<Sneaker>> get() = sneakersState

        // Loads both image variants of a sneaker, one after the other.
        suspend fun preloadImages(sneaker: Sneaker) {
            // Detail is awaited before Card is requested, so the two downloads never overlap
            // here.
            sneakerImageAsync(SneakerItem.Detail(sneaker)).await()
            sneakerImageAsync(SneakerItem.Card(sneaker)).await()
        }

        override fun reset() {
            loading.value = false
            // The connectivity store is told to retry before the queued errors are dropped and the
            // queue's progress flag is cleared.
            connectivity.retry()
            store.clearHandled()
            store.inProgress.value = false
        }

        override suspend fun prepare() {
            loading.value = true
            try {
                // Any exception from any of the three branches is caught here and queued with
                // prepare as its retry, which reads the state afresh when it runs.
                runCatching {
                    when (val current = state.value) {
                        // Because of coroutineScope, the preload jobs that loadCatalog launches
                        // are children here, so prepare returns only after every sneaker's images
                        // have been fetched.
                        FilterMode.EmptyPage -> coroutineScope { loadCatalog(this) }
                        is FilterMode.BrandPage -> handleBrandPageDeeplink(current.brandName)
                        is FilterMode.Studio -> handleStudioDeeplink(current.url)
                    }
                    println("User feed ready")
                }.onFailure { e ->
                    store.handleError(e) { prepare() }
                    println("User feed download failed $e")
                }
            } finally {
                // isLoading is true while loading; this runs after success and failure alike.
                loading.value = false
            }
        }

        // Signs in once, then loads the catalog and starts each sneaker's image downloads in scope.
        private suspend fun loadCatalog(scope: CoroutineScope) {
            // Signs in only when no identity is cached, and stores the result so later loads and
            // image requests reuse it.
            val current = identity.value ?: authUser(config).also { identity.value = it }
            // A locale with an empty country code, such as one with only a language, falls back to
            // US.
            val catalog = prepareCatalog(current, Locale.getDefault().country.ifEmpty { "US" })
            feedState.value = catalog
            sneakersState.value = catalog.sneakers
            // The jobs run in the scope passed in, not the class's scope, so the caller decides
            // whether loading waits for them.
            catalog.sneakers.forEach { scope.launch { preloadImages(it) } }
        }

        private suspend fun refreshData(scope: CoroutineScope) {
            // Clearing the identity forces loadCatalog to sign in again; a failure is queued with
            // this same refresh as its retry.
            identity.value = null
            runCatching { loadCatalog(scope) }.onFailure { e -> store.handleError(e) { refreshData(scope) } }
        }

        override fun setState(mode: FilterMode) {
            // Switching modes only records the new mode and clears the loading flag; nothing loads
            // until prepare is called.
            loading.value = false
            state.value = mode
        }

        override fun refresh() {
            connectivity.clear()
            // refreshData receives the launched coroutine itself, so the image preloads become its
            // children.
            scope.launch { refreshData(this) }
        }

        override suspend fun studioRenderModel(sneaker: Collection.Sneaker, onProgress: (Int) -> Unit): File? {
            val cacheDirectory = config.renderModelsDir
            val url = sneaker.modelUrl ?: return null
            // The title runs from the last '/' up to the last '.', so "models/shoe.zip" gives
            // "/shoe". The URL needs a '/' before its last '.' or substring throws.
            val title = url.substring(url.lastIndexOf('/'), url.lastIndexOf('.'))
            val outputDir = File(cacheDirectory, title)
            val zip = File(cacheDirectory, "$title.zip")
            // A non-empty output directory counts as finished only when its zip is gone, because
            // the zip is deleted only after every entry has been extracted.
            val cached = outputDir.exists() && (outputDir.list()?.isNotEmpty() == true) && !zip.exists()
            if (cached) return outputDir
            // Progress is downloaded over total as a percentage, so 512 of 2048 bytes reports 25.
            if (!downloadFile(url, zip) { downloaded, total -> onProgress(((downloaded.toDouble() / total) * 100).roundToInt()) }) {
                return null
            }
            val unzipped = try {
                outputDir.mkdir()
                val basePath = outputDir.canonicalFile.toPath()
                ZipInputStream(zip.inputStream().buffered()).use { stream ->
                    var entry = stream.nextEntry
                    while (entry != null) {
                        // Comparing canonical paths means a name such as ../x, which resolves
                        // outside the output directory, aborts the whole extraction.
                        val targetPath = File(outputDir, entry.name).canonicalFile.toPath()
                        if (!targetPath.startsWith(basePath)) {
                            throw IOException("Zip entry is outside of the target directory: ${entry.name}")
                        }
                        extractZipEntry(entry, outputDir, stream)
                        entry = stream.nextEntry
                    }
                }
                // The try yields whether the zip was deleted, so the directory is returned only
                // when that delete succeeds.
                zip.delete().also { deleted ->
                    println("Unziped successfully ($outputDir), deleting ($zip): $deleted")
                }
            } catch (e: IOException) {
                println("Unzip error ($zip): $e, deleting ($outputDir): ${outputDir.delete()}")
                // Any IOException, the outside-entry check included, makes the method return null.
                false
            }
            return if (unzipped) outputDir else null
        }

        override fun sneakerImageAsync(item: SneakerItem): Deferred<File?> {
            val existing = imageFiles[item]
            if (existing != null) return existing
            return scope.async {
                // Without a signed-in identity, the image resolves to null at once.
                val currentIdentity = identity.value ?: return@async null
                val sneaker = item.sneaker
                // Any failure in the asset lookup or the download yields null instead of failing
                // the Deferred.
                runCatching {
                    val imagesDir = config.imagesDir
                    // Assets are shared per sneaker, so its Card and Detail images cost a
                    // single loadAssets call.
                    val assets = (assetCache[sneaker] ?: scope.async { loadAssets(sneaker, currentIdentity) }.also { assetCache[sneaker] = it }).await()
                    val asset = assets.assetFor(item)
                    // Files are named by the asset's checksum, so an image already on disk is
                    // reused without a download.
                    val file = File(imagesDir, asset.checksum)
                    if (file.exists()) file else downloadAsset(asset, imagesDir, currentIdentity)
                }.getOrNull()
            }.also { imageFiles[item] = it }
        }

        private suspend fun handleBrandPageDeeplink(title: String) {
            // Waits for the catalog, image preloads included, before looking up the brand.
            coroutineScope {
                loadCatalog(this)
            }
            // Brand names match case-insensitively. If none matches, the state falls back to EmptyPage.
            brand.value = feedState.value.brands.find { it.name.equals(title, ignoreCase = true) }
            if (brand.value == null) {
                // setState also clears the loading flag.
                setState(FilterMode.EmptyPage)
            }
            // The brand page shows the brand chosen among the filters.
            brand.value?.let { items.value = listOf(Filter(Filter.FilterType.BRANDS, it.name)) }
        }

        private suspend fun handleStudioDeeplink(name: String) {
            // The studio page shows the models of the collection named by the state's url,
            // replacing any earlier list.
            collectionsState.value = fetchCollection(name).models
        }
    }
}
