package com.fenlezo.qiaoxuan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fresco keeps fetched image bytes in native memory (NativeMemoryChunk), whose library the JVM
 * lacks: this shadow backs each chunk with a Java array, so images load under Robolectric as on a
 * device. A pointer is a chunk's base (its number in the upper 32 bits) plus an offset.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class JavaMemoryChunk {

    private static final Map<Long, byte[]> chunks = new ConcurrentHashMap<>();
    private static long lastChunk;

    private static byte[] chunk(long pointer) {
        return chunks.get(pointer >>> 32);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        chunks.put(++lastChunk, new byte[size]);
        return lastChunk << 32;
    }

    @Implementation
    protected static void nativeFree(long pointer) {
        chunks.remove(pointer >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long pointer, byte[] to, int offset, int count) {
        System.arraycopy(chunk(pointer), (int) pointer, to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long pointer, byte[] from, int offset, int count) {
        System.arraycopy(from, offset, chunk(pointer), (int) pointer, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(chunk(from), (int) from, chunk(to), (int) to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long pointer) {
        return chunk(pointer)[(int) pointer];
    }
}
