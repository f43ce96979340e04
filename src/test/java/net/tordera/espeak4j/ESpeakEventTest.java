/*
 * Builds events and the callback adapter directly in Java, either empty or over a zero-filled
 * segment of ESpeakEvent.LAYOUT, and drives RawSynthCallback.processCallback with addresses shaped
 * like native arguments, checking what user code receives.
 */
package net.tordera.espeak4j;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Events built in Java and the synth callback's adapter; neither needs the native library.
 */
class ESpeakEventTest {

    @Test
    void idStringKeepsSevenBytes() {
        // The id field holds at most seven bytes, so a seven-character id round-trips and an
        // eighth character throws IndexOutOfBoundsException instead of being cut off.
        assertEquals("1234567", new ESpeakEvent().idString("1234567").idString());
        assertThrows(IndexOutOfBoundsException.class, () -> new ESpeakEvent().idString("12345678"));
    }

    @Test
    void idNameNeedsAnArena() {
        // The first constructor argument is null, so writing a name throws NullPointerException,
        // while reading the id name from the zero-filled segment gives null.
        ESpeakEvent event = new ESpeakEvent(null, Arena.ofAuto().allocate(ESpeakEvent.LAYOUT));
        assertThrows(NullPointerException.class, () -> event.idName("mark"));
        assertNull(event.idName());
    }

    @Test
    void eventTypes() {
        // Unknown qualifiers such as 99 are rejected, and toString names the type by its constant
        // rather than its number.
        assertThrows(IllegalArgumentException.class, () -> ESpeakEventType.valueOf(99));
        assertTrue(new ESpeakEvent().type(ESpeakEventType.MARK).toString().contains("type=MARK"));
    }

    @Test
    void nullEventListGivesEmptyArray() {
        List<ESpeakEvent[]> calls = new ArrayList<>();
        RawSynthCallback raw = new RawSynthCallback((wav, numSamples, events) -> {
            calls.add(events);
            return 0;
        });
        // Native code hands NULL as a new segment at address 0, not as MemorySegment.NULL itself.
        raw.processCallback(MemorySegment.ofAddress(0), 0, MemorySegment.ofAddress(0));
        // Exactly one call, with an empty array rather than null, so user callbacks can loop over
        // events without a null check.
        assertEquals(1, calls.size());
        assertEquals(0, calls.get(0).length);
    }
}
