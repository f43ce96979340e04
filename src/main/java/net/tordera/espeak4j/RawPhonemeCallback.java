/*
 * Adapts a PhonemeCallback to a native int(const char *) callback. DESCRIPTOR and METHOD_TYPE
 * state that shape for the native and Java sides, and METHOD_TYPE matches processCallback. The C
 * string is decoded up to its zero byte, and a null pointer becomes null.
 */
package net.tordera.espeak4j;

import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodType;

import static java.lang.foreign.ValueLayout.JAVA_INT;

class RawPhonemeCallback {
    public static final FunctionDescriptor DESCRIPTOR = FunctionDescriptor.of(
            JAVA_INT,
            ValueLayout.ADDRESS // const char *
    );
    public static final MethodType METHOD_TYPE = MethodType.methodType(int.class, MemorySegment.class);

    private final PhonemeCallback callback;

    public RawPhonemeCallback(PhonemeCallback callback) {
        this.callback = callback;
    }

    public int processCallback(MemorySegment str) {
        return callback.callback(str.address() != 0 ? str.reinterpret(Long.MAX_VALUE).getString(0L) : null);
    }
}
