/* Stands in for libc++_shared.so, the C++ runtime the try-on SDK's native library ships with and needs loaded first. */
#include <stdint.h>

static int64_t next_id = 0;

/* Hands out the ids the SDK stand-in keeps its objects under. */
int64_t cxx_shared_next_id(void) {
    return __atomic_add_fetch(&next_id, 1, __ATOMIC_SEQ_CST);
}
