package api

import app.crypto.decrypt
import app.network.getClient
import app.network.gunzip
import app.network.json
import by.elmera.network.Asset
import io.ktor.client.request.get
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
    // Rejects names resolving to the directory itself or outside it, such as "../x" or an absolute
    // path, before any request.
    if (target == base || !target.toPath().startsWith(base.toPath())) {
        throw IOException("Asset name resolves outside of the target directory: ${asset.name}")
    }
    val meta = identity.meta
    val apiKey = identity.apiKey
    val privateKey = identity.privateKey
    val encrypted: ByteArray = getClient().get("${meta.baseUrl}${meta.staticApi.path}/" + asset.path)
    val decrypted = decrypt(apiKey, encrypted, privateKey)
    // Depending on the asset format the decrypted payload is (gzipped) serialized data or the raw bytes.
    val content: ByteArray = when (asset.format) {
        ke.f_2.a_2.c -> json.decodeFromString(gunzip(decrypted).decodeToString())
        ke.f_2.a_2.a -> json.decodeFromString(decrypted.decodeToString())
        ke.f_2.c_2.a -> decrypted
        else -> decrypted
    }
    // Overwrites any existing file with that name.
    file.writeBytes(content)
    return file
}
