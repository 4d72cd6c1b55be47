/*
 * Caches each ClassRef's Java class name in a concurrent map, so the conversion runs once per key.
 */
package typecache

import java.util.concurrent.ConcurrentHashMap
import reflection.ClassRef
import util.toJavaClass

object TypeNameCache {

  @JvmField
  val cache: MutableMap<ClassRef<*>, String> = ConcurrentHashMap()

  @JvmStatic
  fun getFullName(kClass: ClassRef<*>): String {
    return cache.getOrPut(kClass) {
      kClass.toJavaClass().name
    }
  }
}
