/*
 * Wraps one native espeak_EVENT struct in a fixed-size memory segment, with chained setters and
 * getters that go through VarHandles built from LAYOUT. The segment is either allocated in an
 * arena and owned by this object, or wraps memory handed over from native code, as
 * RawSynthCallback does for each event in a list. The optional arena is kept only so that
 * idName(String) can allocate the C string it points to. The trailing id field is a union, so the
 * number, name pointer and eight-byte string views overlap, and writing one changes what the
 * others read.
 */
package net.tordera.espeak4j;

import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static java.lang.foreign.MemoryLayout.sequenceLayout;
import static java.lang.foreign.MemoryLayout.structLayout;
import static java.lang.foreign.MemoryLayout.unionLayout;
import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ESpeakEvent {
    /**
     * Six ints fill bytes 0 to 23, so on a 64-bit platform user_data sits at 24 and the 8-byte id
     * union at 32, giving a 40-byte struct. Field order and sizes must match the native struct,
     * because events are read straight from native memory with this layout.
     */
    @ApiStatus.Internal
    public static final MemoryLayout LAYOUT = structLayout(
            JAVA_INT.withName("type"),
            JAVA_INT.withName("unique_identifier"),
            JAVA_INT.withName("text_position"),
            JAVA_INT.withName("length"),
            JAVA_INT.withName("audio_position"),
            JAVA_INT.withName("sample"),
            ValueLayout.ADDRESS.withoutTargetLayout().withName("user_data"),
            unionLayout(
                    JAVA_INT.withName("number"),
                    ValueLayout.ADDRESS.withName("name"),
                    sequenceLayout(8, JAVA_BYTE).withName("string")
            ).withName("id")
    );

    /**
     * Each handle takes the segment plus a base offset, which is always 0 here because each object
     * wraps exactly one struct.
     */
    private static final VarHandle TYPE = LAYOUT.varHandle(groupElement("type"));
    private static final VarHandle UNIQUE_IDENTIFIER = LAYOUT.varHandle(groupElement("unique_identifier"));
    private static final VarHandle TEXT_POSITION = LAYOUT.varHandle(groupElement("text_position"));
    private static final VarHandle LENGTH = LAYOUT.varHandle(groupElement("length"));
    private static final VarHandle AUDIO_POSITION = LAYOUT.varHandle(groupElement("audio_position"));
    private static final VarHandle SAMPLE = LAYOUT.varHandle(groupElement("sample"));
    private static final VarHandle USER_DATA = LAYOUT.varHandle(groupElement("user_data"));
    private static final VarHandle ID_NUMBER = LAYOUT.varHandle(groupElement("id"), groupElement("number"));
    private static final VarHandle ID_NAME = LAYOUT.varHandle(groupElement("id"), groupElement("name"));

    /**
     * Null when the event wraps memory it did not allocate, such as events read in a native
     * callback.
     */
    private final @Nullable Arena arena;
    private final MemorySegment memory;

    /**
     * Arena allocation is zero-filled, so a new event has type 0 (LIST_TERMINATED), all counters 0
     * and null pointers.
     */
    public ESpeakEvent(Arena arena) {
        this(arena, arena.allocate(LAYOUT));
    }

    /**
     * The automatic arena frees the struct once this event and its segment are no longer
     * reachable.
     */
    public ESpeakEvent() {
        this(Arena.ofAuto());
    }

    /**
     * The incoming segment may be a zero-length native pointer, so it is resized to LAYOUT's byte
     * size to make every field access in bounds.
     */
    @ApiStatus.Internal
    public ESpeakEvent(@Nullable Arena arena, MemorySegment memory) {
        this.arena = arena;
        this.memory = memory.reinterpret(LAYOUT.byteSize());
    }

    public ESpeakEvent type(ESpeakEventType type) {
        TYPE.set(this.memory, 0L, type.qualifier());
        return this;
    }

    /**
     * Returns the raw qualifier; ESpeakEventType.valueOf maps it back and throws for values
     * outside 0 to 8.
     */
    public int type() {
        return (int) TYPE.get(this.memory, 0);
    }

    public ESpeakEvent uniqueIdentifier(int id) {
        UNIQUE_IDENTIFIER.set(this.memory, 0L, id);
        return this;
    }

    public int uniqueIdentifier() {
        return (int) UNIQUE_IDENTIFIER.get(this.memory, 0);
    }

    public ESpeakEvent textPosition(int pos) {
        TEXT_POSITION.set(this.memory, 0L, pos);
        return this;
    }

    public int textPosition() {
        return (int) TEXT_POSITION.get(this.memory, 0);
    }

    public ESpeakEvent length(int len) {
        LENGTH.set(this.memory, 0L, len);
        return this;
    }

    public int length() {
        return (int) LENGTH.get(this.memory, 0);
    }

    public ESpeakEvent audioPosition(int pos) {
        AUDIO_POSITION.set(this.memory, 0L, pos);
        return this;
    }

    public int audioPosition() {
        return (int) AUDIO_POSITION.get(this.memory, 0);
    }

    public ESpeakEvent sample(int sample) {
        SAMPLE.set(this.memory, 0L, sample);
        return this;
    }

    public int sample() {
        return (int) SAMPLE.get(this.memory, 0);
    }

    public ESpeakEvent userData(MemorySegment userData) {
        USER_DATA.set(this.memory, 0L, userData);
        return this;
    }

    /**
     * The address layout has no target layout, so the returned segment has zero length and must be
     * resized before reading through it.
     */
    public MemorySegment userData() {
        return (MemorySegment) USER_DATA.get(this.memory, 0);
    }

    public ESpeakEvent idNumber(int id) {
        ID_NUMBER.set(this.memory, 0L, id);
        return this;
    }

    public int idNumber() {
        return (int) ID_NUMBER.get(this.memory, 0);
    }

    /**
     * Only events built with an arena can use this form; events built from native memory have a
     * null arena and throw here.
     */
    public ESpeakEvent idName(String name) {
        if (arena == null) throw new NullPointerException("This event was not allocated with an arena.");
        return idName(arena, name);
    }

    /**
     * Only the address is stored in the event, so the arena must stay open for as long as native
     * code may read the name.
     */
    public ESpeakEvent idName(Arena arena, String name) {
        MemorySegment cStr = arena.allocateFrom(name);
        ID_NAME.set(this.memory, 0L, cStr);
        return this;
    }

    public String idName() {
        // The native pointer has no known length, so the segment is widened and the string is read
        // up to the first zero byte. A null pointer, as in a new event, gives null.
        MemorySegment ptr = ((MemorySegment) ID_NAME.get(this.memory, 0)).reinterpret(Long.MAX_VALUE);
        return ptr.address() != 0 ? ptr.getString(0L) : null;
    }

    /**
     * Example: "hi" copies two bytes into the field and writes a zero at index 2; bytes 3 to 7
     * keep whatever they held before.
     */
    public ESpeakEvent idString(String str) {
        // A limit of 7 bytes leaves the eighth byte of the field for the terminating zero.
        byte[] bytes = str.getBytes(UTF_8);
        if (bytes.length > 7) throw new IndexOutOfBoundsException(bytes.length);
        MemorySegment slice = memory.asSlice(LAYOUT.byteOffset(
                groupElement("id"), groupElement("string")), 8);
        slice.copyFrom(MemorySegment.ofArray(bytes));
        slice.set(JAVA_BYTE, bytes.length, (byte) 0);
        return this;
    }

    /**
     * Scans at most 8 bytes for a zero; if none is found, all 8 bytes are decoded, so a native
     * string that fills the field is still read.
     */
    public String idString() {
        MemorySegment slice = memory.asSlice(LAYOUT.byteOffset(
                groupElement("id"), groupElement("string")), 8);
        int len = 0;
        while (len < 8 && slice.get(JAVA_BYTE, len) != 0) {
            len++;
        }
        byte[] bytes = new byte[len];
        slice.asByteBuffer().get(bytes);
        return new String(bytes, UTF_8);
    }

    /**
     * The id union is not printed because nothing records which of its members holds a value; an
     * unknown type value makes valueOf throw.
     */
    @Override
    public String toString() {
        return "ESpeakEvent{" +
                "type=" + ESpeakEventType.valueOf(type()) +
                ", uniqueIdentifier=" + uniqueIdentifier() +
                ", textPosition=" + textPosition() +
                ", length=" + length() +
                ", audioPosition=" + audioPosition() +
                ", sample=" + sample() +
                ", userData=" + userData() +
                ", id=<cannot process>" +
                '}';
    }
}
