/*
 * Collects JVM helpers: coroutine exception routing, bounded reading of system properties,
 * precondition checks, flexible-type unwrapping, closing with suppressed errors, a search for a
 * ZIP end-of-central-directory record, and a builder that turns a keyset into a wrapped primitive.
 * The keyset path relies on KeyRegistry. It first registers DefaultPrimitiveWrapper so the wrapper
 * lookup for Primitive can succeed, then validates every key with status 3 before it builds and
 * wraps an EntrySet. The ZIP search works on a little-endian buffer, which checkLittleEndian
 * verifies.
 */
package app.crypto

import android.util.Pair
import context.ExecutionContext
import coroutine.ExceptionHandler
import coroutine.FallbackHandler
import exceptions.Throwables
import prefix.Prefixes
import primitives.EntrySet
import resources.Releasable
import types.BoundedType
import types.PlainType
import types.TypeRef
import java.io.Closeable
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

@Deprecated("")
object CryptoUtils : Releaser {
    val defaultHolder = Holder(2)

    /**
     * The context's ExceptionHandler gets the exception when one is present. When there is no
     * handler, or the handler itself throws, FallbackHandler receives it instead.
     */
    fun handleCoroutineException(context: ExecutionContext, e: Throwable) {
        try {
            // Falls back to the default handling when the context has no handler or the handler fails.
            context[ExceptionHandler.Key]?.let {
                it.handleException(context, e)
                return
            }
        } catch (t: Throwable) {
            // If the handler rethrows the same exception, it is passed on unchanged. Any other
            // failure is wrapped, with the original attached as suppressed so neither is lost.
            val original = if (e === t) e else RuntimeException("Exception while trying to handle coroutine exception", t).apply {
                Throwables.addSuppressed(this, e)
            }
            FallbackHandler.handle(context, original)
            return
        }
        FallbackHandler.handle(context, e)
    }

    /**
     * Yields the lower bound of a BoundedType, or the PlainType itself.
     */
    fun TypeRef.lowerIfFlexible(): PlainType = when (val type = unwrap()) {
        is BoundedType -> type.lowerBound
        is PlainType -> type
    }

    /**
     * Returns defaultValue when the property is absent or unreadable. Text that is not a Long, or
     * a Long outside min..max inclusive, throws IllegalStateException; for example, "0" fails
     * against the default min of 1, while "5" returns 5.
     */
    fun getLongSystemProperty(name: String, defaultValue: Long, min: Long = 1, max: Long = Long.MAX_VALUE): Long {
        val value = getSystemProperty(name)
        val longValue = if (value != null)
            value.toLongOrNull() ?: throw IllegalStateException("System property '$name' has unrecognized value '$value'")
        else
            return defaultValue
        if (longValue !in min..max) {
            throw IllegalStateException("System property '$name' should be in range $min..$max, but is '$longValue'")
        }
        return longValue
    }

    /**
     * A SecurityException is reported as an absent property, so callers fall back to their
     * defaults.
     */
    fun getSystemProperty(name: String): String? = try {
        System.getProperty(name)
    } catch (e: SecurityException) {
        null
    }

    /**
     * Only "true", ignoring case, gives true, and any other present text gives false.
     */
    fun getBooleanSystemProperty(name: String, defaultValue: Boolean): Boolean =
        getSystemProperty(name)?.toBoolean() ?: defaultValue

    /**
     * Because min and max are Ints, any value that passes the Long range check converts back to
     * Int without loss.
     */
    fun getIntSystemProperty(name: String, defaultValue: Int, min: Int = 1, max: Int = Int.MAX_VALUE): Int =
        getLongSystemProperty(name, defaultValue.toLong(), min = min.toLong(), max = max.toLong()).toInt()

    fun TypeRef.upperIfFlexible(): PlainType = when (val type = unwrap()) {
        is BoundedType -> type.upperBound
        is PlainType -> type
    }

    /**
     * Validates the keyset and builds an EntrySet with one primitive per key of status 3, marking
     * the primary, then returns the wrapper's result. It throws GeneralSecurityException when no
     * wrapper is registered, when validation fails, or when the wrapper's input class differs from
     * the set's class.
     */
    @Deprecated("")
    @Throws(GeneralSecurityException::class)
    fun keysetToPrimitive(handle: KeysetHolder): Primitive {
        KeyRegistry.registerWrapper(DefaultPrimitiveWrapper())
        val pw = (KeyRegistry.wrappers as ConcurrentHashMap<Class<*>, *>)[Primitive::class.java] as PrimitiveWrapper?
        val clazz = if (pw == null) null else pw.inputPrimitiveClass()
        if (clazz == null)
        {
            val string = Primitive::class.java.name
            throw GeneralSecurityException("No wrapper found for " + string)
        }
        val primaryId = (handle.keyset as KeysetProto).primaryKeyId()
        var foundPrimary = false
        var allKeysDestroyed = true
        var foundAnyKey = false
        for (key in (handle.keyset as KeysetProto).keyList())
        {
            // Keys with any other status are skipped in both passes, so they neither count toward
            // validation nor enter the set.
            if (key.status() != 3) continue
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", key.keyId()))
            }
            if (key.outputPrefixType() == 2) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", key.keyId()))
            }
            if (key.status() == 2) {
                throw GeneralSecurityException(String.format("key %d has unknown status", key.keyId()))
            }
            if (key.keyId() == primaryId) {
                if (foundPrimary) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                foundPrimary = true
            }
            // Records whether every counted key has key material type 5, because such a keyset is
            // accepted below even without a primary.
            allKeysDestroyed = allKeysDestroyed and (key.keyData().keyMaterialType() == 5)
            foundAnyKey = true
        }
        if (!foundAnyKey)
        {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // Requires at least one key with status 3, plus either a primary among them or material
        // type 5 on all of them.
        if (!(foundPrimary || allKeysDestroyed))
        {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        val primitiveSet = EntrySet(clazz)
        for (key in (handle.keyset as KeysetProto).keyList())
        {
            if (key.status() != 3) continue
            val keyData = key.keyData()
            val primitive = KeyRegistry.getPrimitive(keyData.typeUrl(), keyData.value(), clazz)
            if (key.status() != 3) {
                throw GeneralSecurityException("only ENABLED key is allowed")
            }
            val prefix_length: Int
            val prefix_bytes: ByteArray
            // The prefix depends on outputPrefixType minus 2. Values 1, 2 and 4 give a marker byte
            // followed by the big-endian key id, and 3 gives Prefixes.EMPTY; for key id 258, type
            // 3 yields 01 00 00 01 02 and type 4 yields 00 00 00 01 02.
            val status_value: Int = key.outputPrefixType() - 2
            if (status_value == 1) {
                prefix_length = 5
                prefix_bytes = ByteBuffer.allocate(prefix_length).put(1.toByte()).putInt(key.keyId()).array()
            } else if (status_value == 2) {
                prefix_length = 5
                prefix_bytes = ByteBuffer.allocate(prefix_length).put(0.toByte()).putInt(key.keyId()).array()
            } else if (status_value == 3) {
                prefix_bytes = Prefixes.EMPTY
            } else if (status_value == 4) {
                prefix_length = 5
                prefix_bytes = ByteBuffer.allocate(prefix_length).put(0.toByte()).putInt(key.keyId()).array()
            } else {
                throw GeneralSecurityException("unknown output prefix type")
            }
            val entry = PrimitiveEntry(primitive, prefix_bytes, key.status(), key.outputPrefixType())
            val list = ArrayList<PrimitiveEntry>()
            list.add(entry)
            val entryKey = BytesKey(entry.identifier())
            // The first put stores a single-entry list. If a list was already there, it is
            // replaced by a copy of the old list plus this entry, so every key sharing an
            // identifier stays reachable.
            val list2 = (primitiveSet.entries as ConcurrentMap<BytesKey, List<PrimitiveEntry>>).put(entryKey, Collections.unmodifiableList(list))
            if (list2 != null) {
                val list3 = ArrayList<PrimitiveEntry>()
                list3.addAll(list2)
                list3.add(entry)
                (primitiveSet.entries as ConcurrentMap<BytesKey, List<PrimitiveEntry>>).put(entryKey, Collections.unmodifiableList(list3))
            }
            // Only the key matching the primary id becomes primary, and it must have status 3 and
            // a non-empty identifier list.
            if (key.keyId() != (handle.keyset as KeysetProto).primaryKeyId()) continue
            if (entry.status != 3) {
                throw IllegalArgumentException("the primary entry has to be ENABLED")
            }
            var list3 = (primitiveSet.entries as ConcurrentMap<BytesKey, List<PrimitiveEntry>>).get(BytesKey(entry.identifier()))
            if (list3 == null)
            {
                list3 = Collections.emptyList()
            }
            if (list3!!.isEmpty()) {
                throw IllegalArgumentException("the primary entry cannot be set to an " + "entry which is not held by this primitive set")
            }
            primitiveSet.primary = entry
        }
        val wrapper = (KeyRegistry.wrappers as ConcurrentHashMap<Class<*>, *>)[Primitive::class.java] as PrimitiveWrapper?
        if (wrapper == null) {
            val string = (primitiveSet.primitiveClass as Class<*>).name
            throw GeneralSecurityException("No wrapper found for " + string)
        }
        // The wrapper is used only when its input class matches the class the set was built for,
        // which came from the first lookup.
        if (wrapper.inputPrimitiveClass() == primitiveSet.primitiveClass as Class<*>)
        {
            return wrapper.wrap(primitiveSet) as Primitive
        }
        val str2 = wrapper.inputPrimitiveClass().toString()
        val str3 = (primitiveSet.primitiveClass as Class<*>).toString()
        throw GeneralSecurityException("Wrong input primitive class, expected " + str2 + ", got " + str3)
    }

    /**
     * Throws ClassCastException when the unwrapped type is not a BoundedType, so isFlexible can be
     * checked first.
     */
    fun TypeRef.asFlexibleType(): BoundedType = unwrap() as BoundedType

    /**
     * With no pending exception, a close failure propagates. Otherwise it is added to e as
     * suppressed and swallowed, so the caller's exception stays primary.
     */
    fun closeWithSuppressed(closeable: Closeable, e: Throwable?) {
        when (e) {
            null -> closeable.close()
            else -> try {
                closeable.close()
            } catch (closeException: Throwable) {
                Throwables.addSuppressed(e, closeException)
            }
        }
    }

    /**
     * A null or non-Releasable argument makes the cast throw.
     */
    override fun release(o: Any?) {
        (o as Releasable).release()
    }

    fun TypeRef.isFlexible(): Boolean = unwrap() is BoundedType

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size, so size 0 rejects every index.
     */
    fun checkIndex(index: Int, size: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException()
        return 0
    }

    fun checkArgument(value: Boolean) { if (!value) {throw IllegalArgumentException()} }

    fun checkArgumentWithMessage(value: Boolean, message: Any?) {if (!value) { throw IllegalArgumentException(message as String?)} }

    fun checkState(value: Boolean) { if (!value) {throw IllegalStateException()} }

    /**
     * Reads the file's tail and searches backwards for a record whose comment-length field matches
     * its distance from the end. Returns null when the file is under 22 bytes or nothing matches.
     */
    @Throws(IOException::class)
    fun findEndOfCentralDirectory(file: RandomAccessFile, maxCommentSize: Int): Pair<ByteBuffer, Long>? {
        var offset = -1
        val length = file.length()
        if (length < 22L) return null

        // Holds the 22-byte fixed record plus up to maxCommentSize comment bytes, capped by file
        // length. A 100-byte file with maxCommentSize 65535 gets capacity min(65535, 78) + 22 =
        // 100, so the read starts at offset 0.
        val buffer = ByteBuffer.allocate(minOf(maxCommentSize.toLong(), length - 22L).toInt() + 22)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        val footerStartOffset = length - buffer.capacity()

        file.seek(footerStartOffset)
        file.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity())
        checkLittleEndian(buffer)
        var size = buffer.capacity()

        if (size >= 22) {
            size -= 22
            val maxCommentLength = minOf(size, 65535)
            // Tries the shortest comment first. In the 100-byte example, commentLength 0 tests
            // offset 78 and commentLength 78 tests offset 0. The cap of 65535 is the largest value
            // the 16-bit length field can hold.
            for (commentLength in 0..maxCommentLength) {
                val footerOffset = size - commentLength
                // 0x06054b50 is the end of central directory signature; its comment length field sits at offset 20
                if (buffer.getInt(footerOffset) == 0x06054b50 && (buffer.getShort(footerOffset + 20).toInt() and 0xFFFF) == commentLength) {
                    offset = footerOffset
                    break
                }
            }
        }
        if (offset == -1) return null
        (buffer as Buffer).position(offset)
        // Positioning first makes the slice begin at the record. A slice reverts to big-endian,
        // hence the order call.
        val buffer3 = buffer.slice()
        buffer3.order(ByteOrder.LITTLE_ENDIAN)
        // Adds the in-buffer offset to the read start to give the record's absolute file offset,
        // for example 0 + 78 = 78.
        return Pair.create(buffer3, footerStartOffset + offset)
    }

    fun checkStateWithMessage(value: Boolean, message: Any?) { if (!value) { throw IllegalStateException(message as String?) } }

    fun checkLittleEndian(buffer: ByteBuffer) {
        require(buffer.order() == ByteOrder.LITTLE_ENDIAN) { "ByteBuffer byte order must be little endian" }
    }
}
