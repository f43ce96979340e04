/*
 * Receives the sample segment, its sample count and the events for one block.
 */
package net.tordera.espeak4j;

import java.lang.foreign.MemorySegment;

public interface SynthCallback {
    int callback(MemorySegment wav, int numSamples, ESpeakEvent[] events);
}
