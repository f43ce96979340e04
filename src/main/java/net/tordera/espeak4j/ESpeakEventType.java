/*
 * Maps espeak event kinds to their native integer codes in both directions, from constant to code
 * and from code back to constant.
 */
package net.tordera.espeak4j;

public enum ESpeakEventType {
    LIST_TERMINATED(0),
    WORD(1),
    SENTENCE(2),
    MARK(3),
    PLAY(4),
    END(5),
    MSG_TERMINATED(6),
    PHONEME(7),
    SAMPLERATE(8);

    private final int espeakQualifier;

    ESpeakEventType(int espeakQualifier) {
        this.espeakQualifier = espeakQualifier;
    }

    public int qualifier() {
        return espeakQualifier;
    }

    /**
     * Uses an explicit switch rather than ordinals, so valueOf(5) gives END and any code outside 0
     * to 8 throws IllegalArgumentException.
     */
    public static ESpeakEventType valueOf(int qualifier) {
        return switch (qualifier) {
            case 0 -> LIST_TERMINATED;
            case 1 -> WORD;
            case 2 -> SENTENCE;
            case 3 -> MARK;
            case 4 -> PLAY;
            case 5 -> END;
            case 6 -> MSG_TERMINATED;
            case 7 -> PHONEME;
            case 8 -> SAMPLERATE;
            default -> throw new IllegalArgumentException("Unknown qualifier " + qualifier);
        };
    }
}
