/*
 * Builds a user's session and the sneaker data its screens show, all from an encrypted static API.
 * authUser fetches meta, decrypts the URL mapping into blob paths, then gets the API key and asset
 * list, and bundles them into an Identity. prepareCatalog and prepareFeed need that Identity, so
 * authUser must run first. Each of them downloads a named asset, decrypts it with the API key and
 * private key, and decodes it by the asset's content type, unzipping first when it is GZip. The
 * catalog adds brands and filters, while the feed keeps current sneakers and applies localized
 * descriptions.
 */
package api

import app.layout.LayoutUtils
import app.network.fetchBrands
import app.network.gunzip
import app.network.getApiKey
import app.network.getAssetList
import app.network.getClient
import app.network.getMeta
import app.network.json
import app.network.toByteArray
import app.network.toFilters
import app.util.findAsset
import app.util.findAssetOrNull
import by.elmera.network.Asset
import by.elmera.network.Meta
import by.elmera.network.Sneaker
import io.ktor.client.request.get
import io.ktor.http.ContentType
import kotlinx.datetime.Clock
import kotlinx.serialization.decodeFromString
import java.util.Locale

/**
 * Each step needs the one before it: getApiKey needs the decrypted blob paths, and getAssetList
 * needs the API key, so the calls cannot be reordered.
 */
internal suspend fun authUser(
    config: User.Config
): User.Identity {
    val meta = getMeta(
        prefix = config.urlString,
        label = config.label
    )
    val urlMapping = meta.staticApi.urlMapping
    val privateKey = config.privateKey
    // The mapping's key and data strings are turned into bytes and decrypted with the config's
    // private key. Every newline is then removed from the text, including any inside JSON values,
    // before it is parsed as a string-to-string map.
    val urlMapData = LayoutUtils.decryptPayload(
        key = urlMapping.key.toByteArray(),
        data = urlMapping.data.toByteArray(),
        privateKey = privateKey
    ).let { bytes ->
        String(bytes).replace("\n", "")
    }
    // The map is wrapped in ReadOnlyMap, the form that getApiKey and getAssetList take as blobs
    // and blobPaths.
    val blobPaths = urlMapData.let { text ->
        json.decodeFromString<Map<String, String>>(text)
    }.let { map ->
        Meta.StaticApi.UrlMapping.ReadOnlyMap(map = map)
    }
    val apiKey = getApiKey(
        meta = meta,
        blobs = blobPaths
    )
    val assetList = getAssetList(
        label = config.label,
        key = apiKey,
        meta = meta,
        blobPaths = blobPaths,
        privateKey = privateKey
    )
    return User.Identity(
        privateKey = privateKey,
        meta = meta,
        blobPaths = blobPaths,
        apiKey = apiKey,
        assetList = assetList
    )
}

/**
 * The locale parameter goes into the brands URL unchanged, while the catalog language comes from
 * the device's default locale, not from this parameter.
 */
internal suspend fun prepareCatalog(
    identity: User.Identity,
    locale: String
): Catalog {
    // Maps the device locale to the catalog's language code, falling back to English
    val language = Locale.getDefault().let { loc ->
        val languages = mapOf(
            "en" to "en",
            "es" to "es-MX",
            "in" to "id",
            "ja" to "ja",
            "pt" to "pt-BR",
            "ru" to "ru",
            "th" to "th",
            "zh" to "zh-Hans",
            "it" to "it",
            "de" to "de",
            "ko" to "kr",
            "fr" to "fr-FR",
            "fr-CA" to "fr-CA"
        )
        // The full tag is tried first, so fr-CA keeps its own code. Otherwise the bare language
        // decides: pt-BR maps through pt to pt-BR, and an unlisted language such as nl falls back
        // to en.
        languages[loc.toLanguageTag()] ?: languages[loc.language] ?: "en"
    }
    // Brands come from the server the app is configured for (the meta prefix), not a fixed host.
    val url = "${identity.meta.prefix}/v1/brands/$locale/$language/brands.json"
    val brands = fetchBrands(route = url)
    val meta = identity.meta
    val apiKey = identity.apiKey
    // The catalog body is stored in the asset named backcatalog, whose path and content type drive
    // the download and decoding below.
    val asset = identity.assetList.findAsset("backcatalog")
    val privateKey = identity.privateKey

    val client = getClient()
    // Asset URLs are the prefix, the static API path, a slash and the asset path, so prefix P,
    // static path /s and asset x.gz give P/s/x.gz.
    val path = "${meta.prefix}${meta.staticApi.path}/${asset.path}"
    val data = client
        .get<ByteArray>(path)
        .let { bytes ->
            LayoutUtils.decryptPayload(
                key = apiKey,
                data = bytes,
                privateKey = privateKey
            )
        }
        .let { bytes ->
            when (asset.contentType) {
                // The bytes are decrypted first and only then unzipped, so decryption always works
                // on the compressed payload.
                ContentType.Application.GZip -> {
                    bytes
                        .gunzip()
                        .let { unzipped ->
                            json.decodeFromString<List<Sneaker>>(
                                String(unzipped)
                            )
                        }
                }

                ContentType.Application.Json -> {
                    json.decodeFromString<List<Sneaker>>(
                        String(bytes)
                    )
                }

                else -> bytes as List<Sneaker>
            }
        }
    // Filters are built from the same decoded list that is returned as sneakers.
    val filters = data.toFilters()
    return Catalog(
        brands = brands,
        sneakers = data,
        filters = filters
    )
}

internal suspend fun prepareFeed(
    identity: User.Identity,
): List<Sneaker> {
    val meta = identity.meta
    val apiKey = identity.apiKey
    val privateKey = identity.privateKey
    // The feed reads the feeddiscover asset but uses the same decrypt-then-decode steps as the
    // catalog.
    val asset = identity.assetList.findAsset("feeddiscover")
    val client = getClient()
    val path = "${meta.prefix}${meta.staticApi.path}/${asset.path}"
    val bytes = client
        .get<ByteArray>(path)
    // After decoding, two filters run in turn: a sneaker stays only if its live time is at or
    // before now and its retiredAt is null. The clock is read again for each sneaker.
    val data = LayoutUtils.decryptPayload(
        key = apiKey,
        data = bytes,
        privateKey = privateKey
    ).let { array ->
        when (asset.contentType) {
            ContentType.Application.GZip -> {
                array
                    .gunzip()
                    .let { unzipped ->
                        json.decodeFromString<List<Sneaker>>(
                            String(unzipped)
                        )
                    }
            }

            ContentType.Application.Json -> {
                json.decodeFromString<List<Sneaker>>(
                    String(array)
                )
            }

            else -> array as List<Sneaker>
        }
    }.let { list ->
        // Only sneakers that are already live
        list.filter { sneaker ->
            sneaker.live <= Clock.System.now()
        }
    }.let { list ->
        list.filter { sneaker ->
            sneaker.retiredAt == null
        }
    }
    // Descriptions come from the asset keyed by Asset.defaultLanguage, and the en-US asset is
    // looked up only when that one is not found.
    val descriptions = identity.assetList.findAssetOrNull(
        key = Asset.defaultLanguage,
    ) ?: identity.assetList.findAsset("en-US")

    // The descriptions asset decodes to a map from sneaker id to text, fetched with its own
    // client. A sneaker whose id is absent from the map keeps its current desc.
    return descriptions.path.let { path ->
        getClient()
            .get<ByteArray>("${meta.prefix}${meta.staticApi.path}/$path")
            .let { bytes ->
                LayoutUtils.decryptPayload(
                    key = apiKey,
                    data = bytes,
                    privateKey = privateKey
                )
            }
            .let { array ->
                when (descriptions.contentType) {
                    ContentType.Application.GZip -> {
                        array
                            .gunzip()
                            .let { unzipped ->
                                json.decodeFromString<Map<String, String>>(
                                    String(unzipped)
                                )
                            }
                    }

                    ContentType.Application.Json -> {
                        json.decodeFromString<Map<String, String>>(
                            String(array)
                        )
                    }

                    else -> array as Map<String, String>
                }
            }
    }.let { descriptions ->
        // Localized descriptions replace the default ones where present
        data.map { sneaker ->
            sneaker.copy(
                desc = descriptions.getOrDefault(sneaker.id, sneaker.desc)
            )
        }
    }
}
