/*
 * Downloads one asset into a directory and returns the written file. It first rejects names that
 * resolve outside that directory. It then fetches the encrypted bytes from the identity's static
 * API, decrypts them with the identity's keys, decodes them by content type and writes the result.
 */
package api

import app.layout.LayoutUtils
import app.network.getClient
import app.network.gunzip
import app.network.json
import by.elmera.network.Asset
import io.ktor.client.request.get
import io.ktor.http.ContentType
import java.io.File
import java.io.IOException
import kotlinx.serialization.decodeFromString

internal suspend fun downloadAsset(
    asset: Asset,
    directory: File,
    identity: User.Identity,
): File {
    val file = File(directory, asset.name)
    val base = directory.canonicalFile
    val target = file.canonicalFile
    // Canonical paths resolve "..", absolute names and symlinks before the check, and a name
    // resolving to the directory itself, such as ".", is rejected too.
    if (target == base || !target.toPath().startsWith(base.toPath())) {
        throw IOException("Asset name resolves outside of the target directory: ${asset.name}")
    }
    val meta = identity.meta
    val apiKey = identity.apiKey
    val privateKey = identity.privateKey
    // The remote URL is built from asset.path, while asset.name only picks the local file.
    val encrypted: ByteArray = getClient().get("${meta.prefix}${meta.staticApi.path}/" + asset.path)
    val decrypted = LayoutUtils.decryptPayload(apiKey, encrypted, privateKey)
    // Depending on the asset format the decrypted payload is (gzipped) serialized data or the raw bytes.
    val content: ByteArray = when (asset.contentType) {
        // Gzip content is unzipped, then both gzip and JSON content are deserialized into the byte
        // array that gets written.
        ContentType.Application.GZip -> json.decodeFromString(decrypted.gunzip().decodeToString())
        ContentType.Application.Json -> json.decodeFromString(decrypted.decodeToString())
        ContentType.Application.OctetStream -> decrypted
        else -> decrypted
    }
    // An existing file with the same name is overwritten.
    file.writeBytes(content)
    return file
}
