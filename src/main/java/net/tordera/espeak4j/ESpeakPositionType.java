/*
 * Maps position kinds to native codes 1 to 3; no constant uses 0.
 */
package net.tordera.espeak4j;

public enum ESpeakPositionType {
    CHARACTER(1),
    WORD(2),
    SENTENCE(3);

    private final int espeakQualifier;

    ESpeakPositionType(int espeakQualifier) {
        this.espeakQualifier = espeakQualifier;
    }

    public int qualifier() {
        return espeakQualifier;
    }
}
