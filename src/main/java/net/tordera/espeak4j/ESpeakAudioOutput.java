/*
 * Maps each audio output mode to the integer that initialize passes to the library as its first
 * argument.
 */
package net.tordera.espeak4j;

public enum ESpeakAudioOutput {

    PLAYBACK(0x0000),
    RETRIEVAL(0x0001),
    SYNCHRONOUS(0x0002),
    SYNCH_PLAYBACK(0x0003);

    private final int espeakQualifier;

    ESpeakAudioOutput(int espeakQualifier) {
        this.espeakQualifier = espeakQualifier;
    }

    public int qualifier() {
        return this.espeakQualifier;
    }
}
