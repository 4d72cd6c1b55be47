// Stand-in for the app's catalog server (meta, sealed URL map, API key, assets, catalog, brands, render models, images, studio).
package catalog

import api.User
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.Json
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

/**
 * Serves what the app's network code asks for, from the files in [dataDir]. It seals with the public half
 * of the app's key: RSA-OAEP wraps a 16-byte AES key + 32-byte HMAC key, and a payload is
 * IV(16) | AES-CTR ciphertext | HMAC-SHA256(IV | ciphertext)(32). `start()` binds 127.0.0.1 (port 0 picks
 * one; after `stop()` a new `start()` takes the same port again), and [baseUrl] is the app's server URL.
 */
class CatalogServer(privateKey: PrivateKey, private val dataDir: File = File("stubs/catalog/data")) {
    constructor(config: User.Config) : this(config.privateKey)

    private val publicKey: PublicKey = (privateKey as RSAPrivateCrtKey).let {
        KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(it.modulus, it.publicExponent))
    }
    private val random = SecureRandom()
    private val urlMapKeys = ByteArray(48).also(random::nextBytes)
    private val apiKeys = ByteArray(48).also(random::nextBytes)

    /** The API key as served: [apiKeys] wrapped for the app's key. */
    val apiKey: ByteArray = wrap(apiKeys)
    private val urlMapKey = wrap(urlMapKeys)

    private val sneakers = Json.parseToJsonElement(file("sneakers.json").readText()).jsonArray
    private val ids = sneakers.map { it.jsonObject.getValue("code").jsonPrimitive.content }
    private val catalogFiles: Map<String, Pair<String, ByteArray>> = mapOf(
        "backcatalog.json.gz" to ("application/gzip" to gzip(file("sneakers.json").readBytes())),
        "feeddiscover.json" to ("application/json" to file("sneakers.json").readBytes()),
        "en-US.json" to ("application/json" to JsonObject(sneakers.associate {
            it.jsonObject.getValue("code").jsonPrimitive.content to it.jsonObject.getValue("desc")
        }).toString().toByteArray()),
    )

    private var server: HttpServer? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"

    fun start(): CatalogServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
            start()
        }
        port = server!!.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Seals [plain] with the API key's AES and HMAC keys (or [keys]). */
    fun seal(plain: ByteArray, keys: ByteArray = apiKeys): ByteArray {
        val iv = ByteArray(16).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/CTR/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keys, 0, 16, "AES"), IvParameterSpec(iv))
        val signed = iv + cipher.doFinal(plain)
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(keys, 16, 32, "HmacSHA256")) }
        return signed + mac.doFinal(signed)
    }

    private fun wrap(keys: ByteArray): ByteArray = Cipher.getInstance("RSA/ECB/OAEPPadding").run {
        init(Cipher.ENCRYPT_MODE, publicKey, OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT))
        doFinal(keys)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val name = path.substringAfterLast('/')
        val reply: Pair<String, ByteArray>? = when {
            path.startsWith("/meta/") && path.endsWith(".json") -> JSON to meta(name.removeSuffix(".json"))
            path == "$STATIC/keys/api_key" -> BYTES to apiKey
            path.startsWith("$STATIC/assets/") -> BYTES to seal(assetList().toString().toByteArray())
            path.startsWith("$STATIC/catalog/") -> catalogFiles[name]?.let { BYTES to seal(it.second) }
            path.startsWith("$STATIC/render_models/") && name in ids -> BYTES to seal(renderModel(name).toString().toByteArray())
            path.matches(Regex("$STATIC/images/[^/]+/(card|detail)\\.png")) && path.split('/')[3] in ids -> BYTES to seal(file(name).readBytes())
            path.startsWith("/v1/brands/") && name == "brands.json" -> JSON to file("brands.json").readBytes()
            path == "/studio/collection.json" -> JSON to collection().toString().toByteArray()
            path.startsWith("/studio/models/") && File(dataDir, "models/${name.removeSuffix(".zip")}").isDirectory ->
                "application/zip" to zip(File(dataDir, "models/${name.removeSuffix(".zip")}"))
            // Brand logos and studio previews are plain images.
            path.endsWith(".png") -> "image/png" to file("card.png").readBytes()
            else -> null
        }
        if (reply == null) return exchange.sendResponseHeaders(404, -1)
        exchange.responseHeaders.set("Content-Type", reply.first)
        exchange.sendResponseHeaders(200, reply.second.size.toLong())
        exchange.responseBody.write(reply.second)
    }

    private fun meta(label: String) = buildJsonObject {
        val urlMap = buildJsonObject {
            put("api_key", "keys/api_key")
            put(label, "assets/$label")
            put("render_models", "render_models")
        }
        put("events", buildJsonObject { put("url", "$baseUrl/events") })
        put("prefix", baseUrl)
        put("static_api", buildJsonObject {
            put("path", STATIC)
            put("revision", "1")
            put("url_mapping", buildJsonObject {
                put("data", base64(seal(urlMap.toString().toByteArray(), urlMapKeys)))
                put("key", base64(urlMapKey))
            })
        })
    }.toString().toByteArray()

    private fun asset(name: String, path: String, contentType: String, content: ByteArray) = buildJsonObject {
        put("checksum", MessageDigest.getInstance("SHA-256").digest(content).joinToString("") { "%02x".format(it) })
        put("content_type", contentType)
        put("name", name)
        put("path", path)
        put("size", content.size)
    }

    private fun assetList() = JsonArray(catalogFiles.map { (name, file) -> asset(name, "catalog/$name", file.first, file.second) })

    private fun renderModel(id: String) = buildJsonObject {
        put("client_id", "stand-in")
        put("enc_key", "")
        put("render_model", buildJsonObject {
            put("item_id", id)
            put("assets", buildJsonArray {
                for (kind in listOf("card", "detail")) add(asset("$kind-$id.png", "images/$id/$kind.png", "image/png", file("$kind.png").readBytes()))
            })
        })
    }

    private fun collection() = buildJsonObject {
        put("models", buildJsonArray {
            Json.parseToJsonElement(file("studio.json").readText()).jsonObject.getValue("models").jsonArray.forEach { model ->
                val id = model.jsonObject.getValue("model_id").jsonPrimitive.content
                add(JsonObject(model.jsonObject + mapOf(
                    "model_url" to JsonPrimitive("$baseUrl/studio/models/$id.zip"),
                    "preview" to JsonPrimitive("$baseUrl/studio/$id.png"),
                )))
            }
        })
    }

    private fun file(name: String) = File(dataDir, name)

    private fun gzip(bytes: ByteArray) = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

    private fun zip(dir: File) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            dir.listFiles()!!.sorted().forEach { zip.putNextEntry(ZipEntry(it.name)); zip.write(it.readBytes()); zip.closeEntry() }
        }
    }.toByteArray()

    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    companion object {
        private const val STATIC = "/static"
        private const val JSON = "application/json"
        private const val BYTES = "application/octet-stream"

        init {
            // The JVM host's JCE lacks "AES/CTR/PKCS5Padding", which the app's decryptPayload asks for as on
            // Android; BouncyCastle, first in line, serves it (host setup, not the app's code).
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }
    }
}
