package net.tordera.espeak4j;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * PLAYBACK mode, in its own JVM. The sound device is the stand-in of stubs/asound.conf, which
 * writes what is played to target/playback.wav.
 */
class PlaybackTest {

    @Test
    void playsThroughTheSoundDevice() {
        File played = new File("target/playback.wav");
        played.delete();
        ESpeak espeak = new ESpeak("libespeak-ng.so.1");
        assertEquals(22050, espeak.initialize(ESpeakAudioOutput.PLAYBACK, 0, null, 0));
        assertEquals(ESpeak.EE_OK, espeak.synth("Hello world", 0, ESpeakPositionType.CHARACTER, 0, 0, null, null));
        assertEquals(ESpeak.EE_OK, espeak.synchronize());
        // 44 bytes are the WAV header alone.
        assertTrue(played.length() > 44);
        assertEquals(0, espeak.isPlaying());
        assertEquals(ESpeak.EE_OK, espeak.cancel());
        assertEquals(ESpeak.EE_OK, espeak.terminate());
    }
}
