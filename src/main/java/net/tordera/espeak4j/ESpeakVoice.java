/*
 * Gives read access to a native espeak_VOICE struct held in one memory segment, through VarHandles
 * built from LAYOUT. The segment is either allocated, zero-filled, in an arena or wraps a native
 * pointer, and handle() returns it so the struct can be passed back to native calls. The string
 * fields are C pointers that are followed on each call and decoded up to their zero byte; the
 * other fields are read directly. No setters are defined, so a voice built here keeps null
 * pointers and zero values.
 */
package net.tordera.espeak4j;

import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.VarHandle;

import org.jetbrains.annotations.ApiStatus;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static java.lang.foreign.MemoryLayout.structLayout;
import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;

public class ESpeakVoice {
    /**
     * On a 64-bit platform the three pointers take bytes 0 to 23, the four single bytes 24 to 27,
     * score 28 to 31 and spare 32 to 39, giving 40 bytes with no padding needed.
     */
    @ApiStatus.Internal
    public static final MemoryLayout LAYOUT = structLayout(
            ValueLayout.ADDRESS.withName("name"),
            ValueLayout.ADDRESS.withName("languages"),
            ValueLayout.ADDRESS.withName("identifier"),
            JAVA_BYTE.withName("gender"),
            JAVA_BYTE.withName("age"),
            JAVA_BYTE.withName("variant"),
            JAVA_BYTE.withName("xx1"),
            JAVA_INT.withName("score"),
            ValueLayout.ADDRESS.withName("spare")
    );

    private static final VarHandle NAME = LAYOUT.varHandle(groupElement("name"));
    private static final VarHandle LANGUAGES = LAYOUT.varHandle(groupElement("languages"));
    private static final VarHandle IDENTIFIER = LAYOUT.varHandle(groupElement("identifier"));
    private static final VarHandle GENDER = LAYOUT.varHandle(groupElement("gender"));
    private static final VarHandle AGE = LAYOUT.varHandle(groupElement("age"));
    private static final VarHandle VARIANT = LAYOUT.varHandle(groupElement("variant"));
    private static final VarHandle XX1 = LAYOUT.varHandle(groupElement("xx1"));
    private static final VarHandle SCORE = LAYOUT.varHandle(groupElement("score"));
    private static final VarHandle SPARE = LAYOUT.varHandle(groupElement("spare"));

    private final MemorySegment memory;

    /**
     * Allocated memory is zeroed, so name(), languages() and identifier() return null and every
     * number reads 0.
     */
    public ESpeakVoice(Arena arena) {
        this(arena.allocate(LAYOUT));
    }

    public ESpeakVoice() {
        this(Arena.ofAuto());
    }

    /**
     * Resizes a possibly zero-length native pointer to the struct size so every field read is in
     * bounds.
     */
    @ApiStatus.Internal
    public ESpeakVoice(MemorySegment memory) {
        this.memory = memory.reinterpret(LAYOUT.byteSize());
    }

    public String name() {
        // The pointer has no known length, so the segment is widened and the text is read up to
        // the first zero byte. A null pointer, as in a new spec, gives null.
        MemorySegment ptr = ((MemorySegment) NAME.get(memory, 0)).reinterpret(Long.MAX_VALUE);
        return ptr.address() != 0 ? ptr.getString(0L) : null;
    }

    /**
     * Reads the pointer again on each call, so the result reflects the native memory at call time;
     * a null pointer gives null.
     */
    public String languages() {
        MemorySegment ptr = ((MemorySegment) LANGUAGES.get(memory, 0)).reinterpret(Long.MAX_VALUE);
        return ptr.address() != 0 ? ptr.getString(0L) : null;
    }

    public String identifier() {
        MemorySegment ptr = ((MemorySegment) IDENTIFIER.get(memory, 0)).reinterpret(Long.MAX_VALUE);
        return ptr.address() != 0 ? ptr.getString(0L) : null;
    }

    /**
     * Java bytes are signed, so a stored value above 127, for example 200, reads as -56.
     */
    public byte gender() {
        return (byte) GENDER.get(memory, 0);
    }

    public byte age() {
        return (byte) AGE.get(memory, 0);
    }

    public byte variant() {
        return (byte) VARIANT.get(memory, 0);
    }

    @ApiStatus.Internal
    public byte xx1() {
        return (byte) XX1.get(memory, 0);
    }

    @ApiStatus.Internal
    public int score() {
        return (int) SCORE.get(memory, 0);
    }

    /**
     * The pointer is returned as is, as a zero-length segment that must be resized before its
     * target can be read.
     */
    @ApiStatus.Internal
    public MemorySegment spare() {
        return (MemorySegment) SPARE.get(memory, 0);
    }

    /**
     * Follows each string pointer, so the native text must still be valid when this is called.
     */
    @Override
    public String toString() {
        return "ESpeakVoice{" +
                "name=" + name() +
                ", languages=" + languages() +
                ", identifier=" + identifier() +
                ", gender=" + gender() +
                ", age=" + age() +
                ", variant=" + variant() +
                ", xx1=" + xx1() +
                ", score=" + score() +
                ", spare=" + spare() +
                '}';
    }

    @ApiStatus.Internal
    public MemorySegment handle() {
        return memory;
    }
}
