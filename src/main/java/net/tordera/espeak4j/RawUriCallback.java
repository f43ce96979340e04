/*
 * Adapts a UriCallback to a native callback taking an int and two C strings. DESCRIPTOR and
 * METHOD_TYPE state that shape for the native and Java sides, and METHOD_TYPE matches
 * processCallback. Each string is decoded up to its zero byte, a null pointer becomes null, and
 * the Java callback's int is returned unchanged.
 */
package net.tordera.espeak4j;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodType;

import static java.lang.foreign.ValueLayout.JAVA_INT;

class RawUriCallback {
    public static final FunctionDescriptor DESCRIPTOR = FunctionDescriptor.of(
            JAVA_INT,
            JAVA_INT, // int
            ValueLayout.ADDRESS,   // const char *
            ValueLayout.ADDRESS    // const char *
    );
    public static final MethodType METHOD_TYPE = MethodType.methodType(int.class, int.class, MemorySegment.class, MemorySegment.class);

    private final UriCallback callback;

    public RawUriCallback(UriCallback callback) {
        this.callback = callback;
    }

    public int processCallback(int type, MemorySegment uri, MemorySegment base) {
        return callback.callback(
                type,
                uri.address() != 0 ? uri.reinterpret(Long.MAX_VALUE).getString(0L) : null,
                base.address() != 0 ? base.reinterpret(Long.MAX_VALUE).getString(0L) : null
        );
    }
}
