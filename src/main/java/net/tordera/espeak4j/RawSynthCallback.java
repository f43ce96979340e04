/*
 * Adapts a SynthCallback to a native callback that receives a pointer to 16-bit samples, a sample
 * count and a pointer to an event list. processCallback bounds the sample segment to the count and
 * wraps each event in turn as an ESpeakEvent. The events are views over the native structs, not
 * copies.
 */
package net.tordera.espeak4j;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_SHORT;

class RawSynthCallback {
    public static final FunctionDescriptor DESCRIPTOR = FunctionDescriptor.of(
            JAVA_INT,
            ValueLayout.ADDRESS, // short *
            JAVA_INT, // int
            ValueLayout.ADDRESS // espeak_EVENT *
    );
    public static final MethodType METHOD_TYPE = MethodType.methodType(int.class, MemorySegment.class, int.class, MemorySegment.class);

    private final SynthCallback callback;

    public RawSynthCallback(SynthCallback callback) {
        this.callback = callback;
    }

    public int processCallback(MemorySegment wav, int numSamples, MemorySegment eventsPtr) {
        List<ESpeakEvent> list = new ArrayList<>();
        // Two bytes per short sample, so 512 samples give a 1024-byte segment.
        MemorySegment wavData = wav.reinterpret(numSamples * JAVA_SHORT.byteSize());

        // A null event pointer gives an empty event array, not null.
        if (eventsPtr.address() == 0L)
            return callback.callback(wavData, numSamples, list.toArray(ESpeakEvent[]::new));

        long offset = 0;
        long structSize = ESpeakEvent.LAYOUT.byteSize();

        // the event list is terminated by an event of type LIST_TERMINATED
        while (true) {
            // Each step slices the next struct, at 0, 40, 80 and so on on a 64-bit platform; the
            // list must end with a zero type or the walk runs past its end.
            MemorySegment current = eventsPtr.reinterpret(Long.MAX_VALUE).asSlice(offset, structSize);
            // The arena is null, so idName(String) throws on these events.
            ESpeakEvent event = new ESpeakEvent(null, current);

            if (event.type() == ESpeakEventType.LIST_TERMINATED.qualifier())
                break;
            else
                list.add(event);
            offset += structSize;
        }
        return callback.callback(wavData, numSamples, list.toArray(ESpeakEvent[]::new));
    }
}
