/*
 * Binds the espeak-ng speech library to Java through the Foreign Function & Memory API. The
 * constructor loads the library into the given arena and builds one downcall handle per exported
 * function. Each public method copies its Java arguments into a short-lived shared arena, calls
 * the matching handle and returns the native status or a decoded value. Callback setters build
 * upcall stubs in the long-lived instance arena, so the library can keep calling them after the
 * setter returns. The width of the native wide character is fixed once, when the class loads, and
 * it decides how single characters and the punctuation list are laid out.
 */
package net.tordera.espeak4j;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * A Java wrapper for libespeak-ng using the FFM API.
 */
public class ESpeak {

    /**
     * Byte width of the native wchar_t. The static block sets it before any constructor runs, and
     * the constructor reads it to choose the espeak_Char parameter layout, so character() and
     * setPunctuationList must branch on the same value.
     */
    @ApiStatus.Internal
    public static long WCHAR_BYTES;

    static {
        // The OS name is lowercased so the substring test ignores case; any name containing "win"
        // selects 2 bytes and every other name selects 4.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            WCHAR_BYTES = 2;
        } else {
            WCHAR_BYTES = 4;
        }
    }

    /**
     * Bounds and default for the rate parameter, as plain values the caller passes to
     * setParameter.
     */
    public static final int RATE_MINIMUM = 80;
    public static final int RATE_MAXIMUM = 450;
    public static final int RATE_NORMAL = 175;

    /**
     * Bits for the options argument of initialize, combined with bitwise OR, e.g.
     * INITIALIZE_PHONEME_EVENTS | INITIALIZE_DONT_EXIT gives 0x8001.
     */
    public static final int INITIALIZE_PHONEME_EVENTS = 0x0001;
    public static final int INITIALIZE_PHONEME_IPA = 0x0002;
    public static final int INITIALIZE_DONT_EXIT = 0x8000;

    /**
     * Status codes that the int-returning methods pass back unchanged from the library.
     */
    public static final int EE_OK = 0;
    public static final int EE_INTERNAL_ERROR = -1;
    public static final int EE_BUFFER_FULL = 1;
    public static final int EE_NOT_FOUND = 2;

    /**
     * Text encoding codes. synth and synthMark always OR CHARS_UTF8 into their flags, so flags
     * must not carry another of these values: CHARS_8BIT (2) | CHARS_UTF8 (1) gives 3, which is
     * the value of CHARS_WCHAR.
     */
    public static final int CHARS_AUTO = 0;
    public static final int CHARS_UTF8 = 1;
    public static final int CHARS_8BIT = 2;
    public static final int CHARS_WCHAR = 3;
    public static final int CHARS_16BIT = 4;

    /**
     * Bits for the phonemeMode argument of textToPhonemes and setPhonemeTrace.
     */
    public static final int PHONEMES_SHOW = 1;
    public static final int PHONEMES_IPA = 2;
    public static final int PHONEMES_TRACE = 8;
    public static final int PHONEMES_MBROLA = 0x10;
    public static final int PHONEMES_TIE = 0x80;

    /**
     * Bits for the flags argument of synth and synthMark. SSML and PHONEMES_MBROLA share the value
     * 0x10 but go to different arguments, so they never meet.
     */
    public static final int SSML = 0x10;
    public static final int PHONEMES = 0x100;
    public static final int ENOPAUSE = 0x1000;
    public static final int KEEP_NAMEDATA = 0x2000;

    /**
     * One native linker, shared by all instances, builds both the downcall handles and the upcall
     * stubs.
     */
    private static final Linker LINKER = Linker.nativeLinker();

    /**
     * Owns the loaded library and every upcall stub. Once it closes, the library is unloaded and
     * the stubs become invalid, so it must stay open for as long as native code may call back.
     */
    private final Arena arena;
    private final SymbolLookup lookup;

    /**
     * Built once in the constructor. invokeExact needs the call-site types to match each
     * descriptor exactly, which is why every call casts its result and passes int, long or
     * MemorySegment values as declared.
     */
    private final MethodHandle hESpeakInitialize;
    private final MethodHandle hESpeakSetSynthCallback;
    private final MethodHandle hESpeakSetUriCallback;
    private final MethodHandle hESpeakSetPhonemeCallback;
    private final MethodHandle hESpeakSynth;
    private final MethodHandle hESpeakSynthMark;
    private final MethodHandle hESpeakKey;
    private final MethodHandle hESpeakChar;
    private final MethodHandle hESpeakSetParameter;
    private final MethodHandle hESpeakGetParameter;
    private final MethodHandle hESpeakSetPunctuationList;
    private final MethodHandle hESpeakSetPhonemeTrace;
    private final MethodHandle hESpeakTextToPhonemes;
    private final MethodHandle hESpeakListVoices;
    private final MethodHandle hESpeakSetVoiceByFile;
    private final MethodHandle hESpeakSetVoiceByName;
    private final MethodHandle hESpeakSetVoiceByProperties;
    private final MethodHandle hESpeakGetCurrentVoice;
    private final MethodHandle hESpeakCancel;
    private final MethodHandle hESpeakIsPlaying;
    private final MethodHandle hESpeakSynchronize;
    private final MethodHandle hESpeakTerminate;
    private final MethodHandle hESpeakInfo;

    /**
     * libraryLookup loads the library for the lifetime of the arena. findOrThrow fails on the
     * first missing symbol, so the library must export all 23 functions before any instance
     * exists.
     */
    public ESpeak(Arena arena, String libraryPath) {
        this.arena = arena;
        this.lookup = SymbolLookup.libraryLookup(libraryPath, arena);

        // Arguments are output mode, buffer length, data path pointer and option bits; the result
        // is an int.
        this.hESpeakInitialize = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Initialize"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT,
                        ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.JAVA_INT)
        );

        this.hESpeakSetSynthCallback = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetSynthCallback"),
                FunctionDescriptor.ofVoid(ValueLayout.ADDRESS)
        );

        this.hESpeakSetUriCallback = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetUriCallback"),
                FunctionDescriptor.ofVoid(ValueLayout.ADDRESS)
        );

        this.hESpeakSetPhonemeCallback = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetPhonemeCallback"),
                FunctionDescriptor.ofVoid(ValueLayout.ADDRESS)
        );

        // Arguments are text pointer, text size as a long, position, position type, end position,
        // flags, identifier pointer and user data pointer.
        this.hESpeakSynth = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Synth"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT,
                        ValueLayout.ADDRESS, ValueLayout.JAVA_LONG, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.ADDRESS)
        );

        // Same as espeak_Synth, except that an index mark string pointer replaces the position and
        // position type pair.
        this.hESpeakSynthMark = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Synth_Mark"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT,
                        ValueLayout.ADDRESS, ValueLayout.JAVA_LONG, ValueLayout.ADDRESS, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.ADDRESS, ValueLayout.ADDRESS)
        );

        this.hESpeakKey = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Key"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        // The parameter layout follows WCHAR_BYTES: a 16-bit char where wchar_t is 2 bytes,
        // otherwise a 32-bit int.
        this.hESpeakChar = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Char"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, WCHAR_BYTES == 2 ? ValueLayout.JAVA_CHAR : ValueLayout.JAVA_INT)
        );

        this.hESpeakSetParameter = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetParameter"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
        );

        this.hESpeakGetParameter = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_GetParameter"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
        );

        this.hESpeakSetPunctuationList = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetPunctuationList"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        this.hESpeakSetPhonemeTrace = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetPhonemeTrace"),
                FunctionDescriptor.ofVoid(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        // The first argument is a pointer to the text pointer, which the library advances; the
        // result is a pointer to phoneme text.
        this.hESpeakTextToPhonemes = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_TextToPhonemes"),
                FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS, ValueLayout.JAVA_INT, ValueLayout.JAVA_INT)
        );

        // Takes an optional voice specification pointer and returns a pointer to an array of voice
        // pointers.
        this.hESpeakListVoices = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_ListVoices"),
                FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS)
        );

        this.hESpeakSetVoiceByFile = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetVoiceByFile"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        this.hESpeakSetVoiceByName = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetVoiceByName"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        this.hESpeakSetVoiceByProperties = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_SetVoiceByProperties"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS)
        );

        // Takes no arguments and returns a pointer to the current voice structure.
        this.hESpeakGetCurrentVoice = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_GetCurrentVoice"),
                FunctionDescriptor.of(ValueLayout.ADDRESS)
        );

        this.hESpeakCancel = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Cancel"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT)
        );

        this.hESpeakIsPlaying = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_IsPlaying"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT)
        );

        this.hESpeakSynchronize = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Synchronize"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT)
        );

        this.hESpeakTerminate = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Terminate"),
                FunctionDescriptor.of(ValueLayout.JAVA_INT)
        );

        this.hESpeakInfo = LINKER.downcallHandle(
                this.lookup.findOrThrow("espeak_Info"),
                FunctionDescriptor.of(ValueLayout.ADDRESS, ValueLayout.ADDRESS)
        );
    }

    /**
     * With an automatic arena, the library and any stubs stay alive until the garbage collector
     * finds the arena unreachable, which cannot happen while this instance is still reachable.
     */
    public ESpeak(String libraryPath) {
        this(Arena.ofAuto(), libraryPath);
    }

    /**
     * A null path is passed as NULL. A non-null path is copied as a NUL-terminated string and
     * freed when the arena closes, right after the call returns. The library's result is returned
     * as is.
     */
    public int initialize(ESpeakAudioOutput output, int bufferLength, @Nullable String path, int options) {
        try (Arena arena = Arena.ofShared()) {
            MemorySegment str = path == null ? MemorySegment.NULL : arena.allocateFrom(path);
            return (int) this.hESpeakInitialize.invokeExact(output.qualifier(), bufferLength, str, options);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Binds processCallback to a wrapper around the Java callback and exposes it as a native
     * function pointer. The stub lives in the instance arena, so it outlives this call; each call
     * makes a new stub, and earlier stubs stay allocated until the arena closes.
     */
    public void setSynthCallback(SynthCallback callback) {
        try {
            RawSynthCallback synth = new RawSynthCallback(callback);
            MethodHandle cbHandle = MethodHandles.lookup()
                    .findVirtual(RawSynthCallback.class, "processCallback", RawSynthCallback.METHOD_TYPE)
                    .bindTo(synth);
            MemorySegment stub = LINKER.upcallStub(cbHandle, RawSynthCallback.DESCRIPTOR, this.arena);
            this.hESpeakSetSynthCallback.invokeExact(stub);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void setUriCallback(UriCallback callback) {
        try {
            RawUriCallback uri = new RawUriCallback(callback);
            MethodHandle cbHandle = MethodHandles.lookup()
                    .findVirtual(RawUriCallback.class, "processCallback", RawUriCallback.METHOD_TYPE)
                    .bindTo(uri);
            MemorySegment stub = LINKER.upcallStub(cbHandle, RawUriCallback.DESCRIPTOR, this.arena);
            this.hESpeakSetUriCallback.invokeExact(stub);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void setPhonemeCallback(PhonemeCallback callback) {
        try {
            RawPhonemeCallback phoneme = new RawPhonemeCallback(callback);
            MethodHandle cbHandle = MethodHandles.lookup()
                    .findVirtual(RawPhonemeCallback.class, "processCallback", RawPhonemeCallback.METHOD_TYPE)
                    .bindTo(phoneme);
            MemorySegment stub = LINKER.upcallStub(cbHandle, RawPhonemeCallback.DESCRIPTOR, this.arena);
            this.hESpeakSetPhonemeCallback.invokeExact(stub);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The text is copied as UTF-8 with a terminating NUL, and byteSize counts that NUL, e.g. "abc"
     * gives 4. The copy is freed when the method returns. Null identifier and user data become
     * NULL, and other segments are passed through as given.
     */
    public int synth(String text, int position, ESpeakPositionType positionType, int endPosition, int flags, @Nullable MemorySegment uniqueIdentifier, @Nullable MemorySegment userData) {
        try (Arena arena = Arena.ofShared()) {
            MemorySegment textSegment = arena.allocateFrom(text);
            MemorySegment idPtr =  uniqueIdentifier == null ? MemorySegment.NULL : uniqueIdentifier;
            MemorySegment userDataPtr = userData == null ? MemorySegment.NULL : userData;
            return (int) this.hESpeakSynth.invokeExact(textSegment, textSegment.byteSize(), position, positionType.qualifier(), endPosition, CHARS_UTF8 | flags, idPtr, userDataPtr);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both text and index mark are copied as NUL-terminated UTF-8 and freed on return; the size
     * argument covers the text only, including its NUL.
     */
    public int synthMark(String text, String indexMark, int endPosition, int flags, @Nullable MemorySegment uniqueIdentifier, @Nullable MemorySegment userData) {
        try (Arena arena = Arena.ofShared()) {
            MemorySegment textSegment = arena.allocateFrom(text);
            MemorySegment indexMarkSegment = arena.allocateFrom(indexMark);
            MemorySegment idPtr =  uniqueIdentifier == null ? MemorySegment.NULL : uniqueIdentifier;
            MemorySegment userDataPtr = userData == null ? MemorySegment.NULL : userData;
            return (int) this.hESpeakSynthMark.invokeExact(textSegment, textSegment.byteSize(), indexMarkSegment, endPosition, CHARS_UTF8 | flags, idPtr, userDataPtr);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key name is copied as a NUL-terminated UTF-8 string, which is freed once the call
     * returns.
     */
    public int key(String keyName) {
        try (Arena arena = Arena.ofShared()) {
            return (int) this.hESpeakKey.invokeExact(arena.allocateFrom(keyName));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only one UTF-16 code unit can be passed, so a character outside the Basic Multilingual Plane
     * cannot be sent in a single call.
     */
    public int character(char character) {
        try {
            // the handle takes a char where wchar_t is 16 bits wide, an int otherwise
            if (WCHAR_BYTES == 2) {
                return (int) this.hESpeakChar.invokeExact(character);
            }
            return (int) this.hESpeakChar.invokeExact((int) character);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parameter, value and relative are passed to the library unchanged, and its status is
     * returned.
     */
    public int setParameter(ESpeakParameter parameter, int value, int relative) {
        try {
            return (int) this.hESpeakSetParameter.invokeExact(parameter.qualifier(), value, relative);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * current is passed through unchanged to choose which value the library reports.
     */
    public int getParameter(ESpeakParameter parameter, int current) {
        try {
            return (int) this.hESpeakGetParameter.invokeExact(parameter.qualifier(), current);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Arena allocation is zero-filled, so the last slot already holds the terminator. On a 4-byte
     * platform {'.', ','} takes 12 bytes, with characters at offsets 0 and 4 and zeros in bytes 8
     * to 11; an empty array sends only the terminator.
     */
    public int setPunctuationList(char[] punctuationList) {
        try (Arena arena = Arena.ofShared()) {
            // one extra zeroed wchar_t terminates the list
            MemorySegment chars = arena.allocate((punctuationList.length + 1) * WCHAR_BYTES);
            for (int i = 0; i < punctuationList.length; i++) {
                // i is widened to long by the multiplication with WCHAR_BYTES, so offsets grow 0,
                // 2, 4 or 0, 4, 8.
                long offset = i * WCHAR_BYTES;
                if (WCHAR_BYTES == 2) {
                    chars.set(ValueLayout.JAVA_CHAR, offset, punctuationList[i]);
                } else {
                    // The char is widened to a 32-bit value without sign extension, matching a
                    // 4-byte wchar_t.
                    chars.set(ValueLayout.JAVA_INT, offset, punctuationList[i]);
                }
            }
            return (int) this.hESpeakSetPunctuationList.invokeExact(chars);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stream segment is passed through as a raw pointer, and null becomes NULL.
     */
    public void setPhonemeTrace(int phonemeMode, @Nullable MemorySegment stream) {
        try {
            MemorySegment streamPtr = stream == null ? MemorySegment.NULL : stream;
            this.hESpeakSetPhonemeTrace.invokeExact(phonemeMode, streamPtr);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The library gets the address of the text pointer, translates one clause per call, moves the
     * pointer past that clause and sets it to NULL once the text is used up. The clauses'
     * phonemes are joined with one space.
     */
    public String textToPhonemes(String text, int phonemeMode) {
        try (Arena arena = Arena.ofShared()) {
            // NUL-terminated UTF-8 copy that the library reads one clause at a time.
            MemorySegment textPtr = arena.allocateFrom(text);
            // Pointer-sized slot holding the current text position; the library updates it on each
            // call.
            MemorySegment textPtrPtr = arena.allocate(ValueLayout.ADDRESS);
            textPtrPtr.set(ValueLayout.ADDRESS, 0, textPtr);
            List<String> clauses = new ArrayList<>();
            // The slot is re-read on every pass, since only the library changes it.
            while (textPtrPtr.get(ValueLayout.ADDRESS, 0).address() != 0L) {
                // A returned native pointer has zero length, so it is widened before getString
                // scans for the terminator. The string is copied into a Java String before the
                // library's buffer is reused by the next call.
                MemorySegment str = ((MemorySegment) this.hESpeakTextToPhonemes.invokeExact(textPtrPtr, CHARS_UTF8, phonemeMode)).reinterpret(Long.MAX_VALUE);
                clauses.add(str.getString(0, StandardCharsets.UTF_8));
            }
            // E.g. clauses "h@l" and "w3:ld" give "h@l w3:ld"; with no clauses the result is the
            // empty string.
            return String.join(" ", clauses);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null spec becomes NULL. The result is an array of voice pointers ended by a NULL entry,
     * and each entry is wrapped as an ESpeakVoice.
     */
    public ESpeakVoice[] listVoices(@Nullable ESpeakVoice spec) {
        try {
            MemorySegment memory = spec == null ? MemorySegment.NULL : spec.handle();
            // Widened to the full address range so entries can be read without a known length.
            MemorySegment voices = ((MemorySegment)this.hESpeakListVoices.invokeExact(memory)).reinterpret(Long.MAX_VALUE);
            // A NULL array yields an empty result.
            if (voices.address() == 0L) return new ESpeakVoice[0];
            List<ESpeakVoice> voiceList = new ArrayList<>();

            long offset = 0;
            // Entries are one pointer apart, e.g. offsets 0, 8 and 16 where addresses are 8 bytes.
            long pointerSize = ValueLayout.ADDRESS.byteSize();

            while (true) {
                MemorySegment current = voices.get(ValueLayout.ADDRESS, offset);

                if (current.address() == 0L) break; // stop when pointer == NULL

                voiceList.add(new ESpeakVoice(current));

                offset += pointerSize;
            }

            return voiceList.toArray(new ESpeakVoice[0]);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The file name is copied as NUL-terminated UTF-8 and freed on return.
     */
    public int setVoiceByFile(String fileName) {
        try (Arena arena = Arena.ofShared()) {
            MemorySegment str = arena.allocateFrom(fileName);
            return (int)this.hESpeakSetVoiceByFile.invokeExact(str);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The voice name is copied as NUL-terminated UTF-8 and freed on return.
     */
    public int setVoiceByName(String name) {
        try (Arena arena = Arena.ofShared()) {
            MemorySegment str = arena.allocateFrom(name);
            return (int)this.hESpeakSetVoiceByName.invokeExact(str);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The voice's own segment is passed directly, with no copy.
     */
    public int setVoiceByProperties(ESpeakVoice spec) {
        try {
            return (int)this.hESpeakSetVoiceByProperties.invokeExact(spec.handle());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The returned pointer is wrapped as it comes back from the library.
     */
    public ESpeakVoice getCurrentVoice() {
        try {
            MemorySegment ptr = (MemorySegment) this.hESpeakGetCurrentVoice.invokeExact();
            return new ESpeakVoice(ptr);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Like isPlaying, synchronize and terminate, it takes no arguments and returns the library's
     * status unchanged.
     */
    public int cancel() {
        try {
            return (int)this.hESpeakCancel.invokeExact();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public int isPlaying() {
        try {
            return (int)this.hESpeakIsPlaying.invokeExact();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public int synchronize() {
        try {
            return (int)this.hESpeakSynchronize.invokeExact();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public int terminate() {
        try {
            return (int)this.hESpeakTerminate.invokeExact();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * outPathData is passed as given; the returned string pointer is widened and read up to its
     * NUL as UTF-8.
     */
    public String info(MemorySegment outPathData) {
        try {
            MemorySegment str = ((MemorySegment) this.hESpeakInfo.invokeExact(outPathData)).reinterpret(Long.MAX_VALUE);
            return str.getString(0);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
