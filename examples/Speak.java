import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.foreign.ValueLayout;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.tordera.espeak4j.ESpeak;
import net.tordera.espeak4j.ESpeakAudioOutput;
import net.tordera.espeak4j.ESpeakEvent;
import net.tordera.espeak4j.ESpeakEventType;
import net.tordera.espeak4j.ESpeakPositionType;

/**
 * Speaks a text with one voice into a WAV file, printing each word's place in the text and the
 * text's phonemes. Arguments: voice name, output WAV file, text.
 */
public class Speak {
    public static void main(String[] args) throws Exception {
        ESpeak espeak = new ESpeak("libespeak-ng.so.1");
        // In SYNCHRONOUS mode synth returns only once every sample has reached the callback.
        int sampleRate = espeak.initialize(ESpeakAudioOutput.SYNCHRONOUS, 0, null, 0);
        if (espeak.setVoiceByName(args[0]) == ESpeak.EE_NOT_FOUND) {
            System.err.println("Voice not found: " + args[0]);
            System.exit(1);
        }

        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        espeak.setSynthCallback((wav, numSamples, events) -> {
            // WAV data is little-endian, as the native samples are on the platforms assumed here.
            samples.writeBytes(wav.toArray(ValueLayout.JAVA_BYTE));
            for (ESpeakEvent event : events) {
                if (event.type() == ESpeakEventType.WORD.qualifier()) {
                    System.out.println("word at " + event.textPosition() + ", length " + event.length());
                }
            }
            return 0;
        });
        espeak.synth(args[2], 0, ESpeakPositionType.CHARACTER, 0, 0, null, null);

        byte[] bytes = samples.toByteArray();
        AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(bytes), format, bytes.length / 2);
        AudioSystem.write(stream, AudioFileFormat.Type.WAVE, new File(args[1]));

        System.out.println(espeak.textToPhonemes(args[2], 0));
    }
}
