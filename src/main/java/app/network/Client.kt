/*
 * Fetches the app's remote data over one shared ktor client: plain JSON, sealed blobs and file
 * downloads. getMeta comes first, since the returned Meta's prefix and static API path build every
 * blob URL. Sealed payloads need the key bytes and a private key, and LayoutUtils.decryptPayload
 * opens them before JSON decoding. All JSON goes through one parser.
 */
package app.network

import app.layout.LayoutUtils
import by.elmera.network.Asset
import by.elmera.network.Collection
import by.elmera.network.Meta
import by.elmera.network.SharedRenderModel
import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.File
import java.security.PrivateKey
import java.util.Base64

/**
 * Unknown keys are skipped, so extra fields in a response don't fail decoding.
 */
val json = Json { ignoreUnknownKeys = true }

/**
 * Without this name the getter would compile to getClient() and clash with the function below.
 */
@get:JvmName("sharedClient")
val client: HttpClient by lazy {
    // Built on first use, then shared by every request in this file.
    HttpClient(CIO) {
        HttpClientConfigLambda(this)
        install(HttpTimeout, TimeoutConfigLambda)
    }
}

fun getClient(): HttpClient = client

// Keys and sealed data travel as Base64 text.
fun String.toByteArray(): ByteArray = Base64.getDecoder().decode(this)

/**
 * The path is built as prefix/meta/label.json; prefix "/p" with label "a" reads "/p/meta/a.json".
 */
suspend fun getMeta(prefix: String, label: String): Meta =
    json.decodeFromString(client.get<String>("$prefix/meta/$label.json"))

/**
 * Parts are joined as they stand: prefix "P", static path "/s" and path "b/c" give "P/s/b/c".
 */
private fun Meta.blobUrl(path: String) = "$prefix${staticApi.path}/$path"

// The API key is the sealed key stored at the URL map's "api_key" blob.
suspend fun getApiKey(meta: Meta, blobs: Map<String, String>): ByteArray =
    client.get(meta.blobUrl(blobs.getValue("api_key")))

// The asset list of a label is sealed with the API key.
suspend fun getAssetList(
    label: String,
    key: ByteArray,
    meta: Meta,
    blobPaths: Map<String, String>,
    privateKey: PrivateKey
): List<Asset> {
    // getValue throws NoSuchElementException when the label has no blob path.
    val bytes = client.get<ByteArray>(meta.blobUrl(blobPaths.getValue(label)))
    return json.decodeFromString(String(LayoutUtils.decryptPayload(key, bytes, privateKey)))
}

suspend fun getSharedRenderModel(
    id: String,
    key: ByteArray,
    meta: Meta,
    blobPaths: Map<String, String>,
    privateKey: PrivateKey
): SharedRenderModel {
    // One render model per id under the render_models path; a map without that entry throws.
    val bytes = client.get<ByteArray>(meta.blobUrl("${blobPaths.getValue("render_models")}/$id"))
    return json.decodeFromString(String(LayoutUtils.decryptPayload(key, bytes, privateKey)))
}

/**
 * Takes a full URL rather than building one from Meta.
 */
suspend fun fetchCollection(url: String): Collection = json.decodeFromString(client.get<String>(url))

/**
 * Starts the file anew and reports (downloaded, total) bytes; false when the server refuses.
 */
suspend fun downloadFile(url: String, file: File, onProgress: (Long, Long) -> Unit): Boolean =
    client.get<HttpStatement>(url).execute { response: HttpResponse ->
        if (!response.status.isSuccess()) return@execute false
        file.parentFile?.mkdirs()
        file.delete()
        // With no Content-Length, the total is reported as -1.
        val total = response.contentLength() ?: -1L
        // Each progress value writeIntoFile reports is passed on with the same total.
        response.receive<ByteReadChannel>().writeIntoFile(file) { onProgress(it, total) }
        true
    }
