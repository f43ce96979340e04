/*
 * Shares one ESpeak instance, created and initialized once, across every test, while each test
 * gets its own events list and sample count because JUnit builds a new instance per test method.
 * The callback registered before each test copies every event into a Seen record during synthesis;
 * words and ids then query that list after synth returns. Settings such as rate and punctuation
 * persist between tests, while the voice and callback are reset before each one.
 */
package net.tordera.espeak4j;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.tordera.espeak4j.ESpeakEventType.MARK;
import static net.tordera.espeak4j.ESpeakEventType.PHONEME;
import static net.tordera.espeak4j.ESpeakEventType.WORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the real libespeak-ng in SYNCHRONOUS mode, where synth returns once every sample and
 * event has reached the callback. The library keeps one state per process, so each test sets the
 * voice and callback that it relies on.
 */
class ESpeakTest {
    private static final String LIBRARY = "libespeak-ng.so.1";

    private static ESpeak espeak;
    private static int sampleRate;

    /**
     * What one event held, copied while the library's event memory is still valid.
     */
    private record Seen(ESpeakEventType type, int textPosition, int length, long userData, String id) {
    }

    private final List<Seen> events = new ArrayList<>();
    private int samples;

    @BeforeAll
    static void start() {
        espeak = new ESpeak(LIBRARY);
        // INITIALIZE_PHONEME_EVENTS turns on the PHONEME events that ids(PHONEME) depends on; the
        // returned sample rate is checked in loadsAndStarts.
        sampleRate = espeak.initialize(ESpeakAudioOutput.SYNCHRONOUS, 0, null, ESpeak.INITIALIZE_PHONEME_EVENTS);
    }

    @BeforeEach
    void listen() {
        assertEquals(ESpeak.EE_OK, espeak.setVoiceByName("en"));
        // Registering a new lambda each time binds it to the current instance, so events go to
        // this test's list and not a previous one's.
        espeak.setSynthCallback((wav, numSamples, list) -> {
            this.samples += numSamples;
            for (ESpeakEvent event : list) {
                ESpeakEventType type = ESpeakEventType.valueOf(event.type());
                // MARK events point at a name, read with idName, PHONEME events keep the phoneme
                // in the id bytes, read with idString, and other types store an empty id.
                String id = type == MARK ? event.idName() : type == PHONEME ? event.idString() : "";
                // userData is kept as its address, the only part of the segment the tests compare.
                this.events.add(new Seen(type, event.textPosition(), event.length(), event.userData().address(), id));
            }
            return 0;
        });
    }

    /**
     * The words that WORD events point at, by their 1-based text position and length.
     */
    private List<String> words(String text) {
        // Zero-length WORD events are dropped; positions are 1-based, so a WORD at position 7 with
        // length 5 in "Hello brave world" gives substring(6, 11), which is "brave".
        return this.events.stream().filter(e -> e.type() == WORD && e.length() > 0)
                .map(e -> text.substring(e.textPosition() - 1, e.textPosition() - 1 + e.length())).toList();
    }

    private List<String> ids(ESpeakEventType type) {
        return this.events.stream().filter(e -> e.type() == type).map(Seen::id).toList();
    }

    /**
     * A voice spec for a language, written through handle(), the one writable view; languages is
     * its second field.
     */
    private static ESpeakVoice languageSpec(String language) {
        ESpeakVoice spec = new ESpeakVoice();
        // The offset is one pointer size, 8 on a 64-bit platform, where languages starts; the
        // value is a pointer to a NUL-terminated copy of the language.
        spec.handle().set(ValueLayout.ADDRESS, ValueLayout.ADDRESS.byteSize(), Arena.ofAuto().allocateFrom(language));
        return spec;
    }

    @Test
    void loadsAndStarts() {
        assertEquals(22050, sampleRate);
        // info writes a pointer to the data path into this one-address segment and returns the
        // version string, which must begin with digits, a dot and digits.
        MemorySegment pathData = Arena.ofAuto().allocate(ValueLayout.ADDRESS);
        assertTrue(espeak.info(pathData).matches("\\d+\\.\\d+.*"));
        assertThrows(IllegalArgumentException.class, () -> new ESpeak("/nonexistent/libespeak-ng.so.1"));
    }

    @Test
    void synthDeliversSamplesAndEvents() {
        String text = "Hello brave world";
        // Only this segment's address matters: every event must carry it back.
        MemorySegment userData = Arena.ofAuto().allocate(8);
        assertEquals(ESpeak.EE_OK, espeak.synth(text, 0, ESpeakPositionType.CHARACTER, 0, 0, null, userData));
        assertTrue(this.samples > 0);
        assertEquals(List.of("Hello", "brave", "world"), words(text));
        // containsAll checks presence only, so the order of phonemes and any other entries do not
        // matter.
        assertTrue(ids(PHONEME).containsAll(List.of("h", "oU", "b", "eI", "w", "3:")));
        assertTrue(this.events.stream().allMatch(e -> e.userData() == userData.address()));
        assertFalse(this.events.stream().anyMatch(e -> e.type() == ESpeakEventType.LIST_TERMINATED));
    }

    @Test
    void synthMarkStartsAtTheMark() {
        // The mark that synthesis starts from is not reported itself; the marks after it are.
        String ssml = "<speak>one <mark name=\"a\"/> two <mark name=\"b\"/> three <mark name=\"c\"/> four</speak>";
        // Starting at mark b yields only the words after it and only mark c; words(ssml) indexes
        // the markup itself, so positions count tag characters too.
        assertEquals(ESpeak.EE_OK, espeak.synthMark(ssml, "b", 0, ESpeak.SSML, null, null));
        assertEquals(List.of("three", "four"), words(ssml));
        assertEquals(List.of("c"), ids(MARK));
    }

    @Test
    void keyAndCharacterProduceSamples() {
        assertEquals(ESpeak.EE_OK, espeak.key("a"));
        // samples accumulates across both calls, so the second check needs strict growth past this
        // value.
        int keySamples = this.samples;
        assertTrue(keySamples > 0);
        assertEquals(ESpeak.EE_OK, espeak.character('b'));
        assertTrue(this.samples > keySamples);
    }

    @Test
    void parameters() {
        espeak.setParameter(ESpeakParameter.RATE, 300, 0);
        // Flag 1 reads the current value and 0 the default; on set, 0 means absolute and 1
        // relative.
        assertEquals(300, espeak.getParameter(ESpeakParameter.RATE, 1));
        assertEquals(ESpeak.RATE_NORMAL, espeak.getParameter(ESpeakParameter.RATE, 0));
        // A relative value is a percentage of the default: 175 + 20% of 175.
        espeak.setParameter(ESpeakParameter.RATE, 20, 1);
        assertEquals(210, espeak.getParameter(ESpeakParameter.RATE, 1));
    }

    @Test
    void punctuationListChoosesWhatIsSpoken() {
        // With SOME, only characters in the punctuation list are spoken, so the phonemes for "!"
        // appear and those for "?" do not.
        espeak.setParameter(ESpeakParameter.PUNCTUATION, ESpeakPunctType.SOME.qualifier(), 0);
        assertEquals(ESpeak.EE_OK, espeak.setPunctuationList(new char[]{'!'}));
        espeak.synth("one ! two ? three", 0, ESpeakPositionType.CHARACTER, 0, 0, null, null);
        // Each PHONEME event carries one phoneme, so a whole word's phonemes only appear once the
        // ids are joined.
        String phonemes = String.join("", ids(PHONEME));
        assertTrue(phonemes.contains("Ekskl@meIS@n"), phonemes);
        assertFalse(phonemes.contains("kwEstS@n"), phonemes);
    }

    @Test
    void phonemeCallbackReceivesPhonemes() {
        List<String> phonemes = new ArrayList<>();
        espeak.setPhonemeTrace(ESpeak.PHONEMES_SHOW, null);
        espeak.setPhonemeCallback(phoneme -> {
            phonemes.add(phoneme);
            return 0;
        });
        espeak.synth("Hello world", 0, ESpeakPositionType.CHARACTER, 0, 0, null, null);
        // The trace arrives as a single string for the whole text, with stress marks, not one call
        // per phoneme.
        assertEquals(List.of("h@l'oU w'3:ld"), phonemes);
    }

    @Test
    void uriCallbackReceivesAudioUri() {
        List<String> uris = new ArrayList<>();
        espeak.setUriCallback((type, uri, base) -> {
            uris.add(uri);
            return 1;
        });
        // The SSML flag makes the audio element parsed and its src handed to the URI callback
        // rather than spoken as text.
        espeak.synth("<speak><audio src=\"bell.wav\">ding</audio></speak>", 0, ESpeakPositionType.CHARACTER, 0, ESpeak.SSML, null, null);
        assertEquals(List.of("bell.wav"), uris);
    }

    @Test
    void textToPhonemesTranslatesEveryClause() {
        String text = "Hello world. Second sentence, third clause.";
        // Every clause is translated and the clauses are joined by spaces; PHONEMES_IPA switches
        // the same output to IPA symbols.
        assertEquals("h@l'oU w'3:ld s'Ek@nd s'Ent@ns T'3:d kl'O:z", espeak.textToPhonemes(text, 0));
        assertEquals("həlˈəʊ wˈɜːld sˈɛkənd sˈɛntəns θˈɜːd klˈɔːz", espeak.textToPhonemes(text, ESpeak.PHONEMES_IPA));
    }

    @Test
    void voices() {
        assertTrue(Arrays.stream(espeak.listVoices(null)).anyMatch(v -> v.identifier().equals("gmw/en")));
        ESpeakVoice[] frenchVoices = espeak.listVoices(languageSpec("fr"));
        assertTrue(frenchVoices.length > 0);
        assertTrue(Arrays.stream(frenchVoices).allMatch(v -> v.languages().contains("fr")));
        // A spec leaves name and identifier as null pointers.
        assertTrue(languageSpec("fr").toString().startsWith("ESpeakVoice{name=null, languages=fr, identifier=null"));

        assertEquals("English (Great Britain)", espeak.getCurrentVoice().name());
        assertEquals(ESpeak.EE_OK, espeak.setVoiceByName("fr"));
        assertEquals("French (France)", espeak.getCurrentVoice().name());

        MemorySegment pathData = Arena.ofAuto().allocate(ValueLayout.ADDRESS);
        espeak.info(pathData);
        // The pointer read from the segment has zero length, and reinterpret makes it readable up
        // to the string's terminating NUL.
        String dataPath = pathData.get(ValueLayout.ADDRESS, 0).reinterpret(Long.MAX_VALUE).getString(0);
        assertEquals(ESpeak.EE_OK, espeak.setVoiceByFile(dataPath + "/lang/roa/it"));
        assertEquals("Italian", espeak.getCurrentVoice().name());

        assertEquals(ESpeak.EE_OK, espeak.setVoiceByProperties(languageSpec("de")));
        assertEquals("German", espeak.getCurrentVoice().name());

        // An unknown name gives EE_NOT_FOUND rather than an exception.
        assertEquals(ESpeak.EE_NOT_FOUND, espeak.setVoiceByName("no-such-voice"));
    }
}
