/*
 * Maps punctuation modes to native codes 0, 1 and 2.
 */
package net.tordera.espeak4j;

public enum ESpeakPunctType {
    NONE(0),
    ALL(1),
    SOME(2);

    private final int espeakQualifier;

    ESpeakPunctType(int espeakQualifier) {
        this.espeakQualifier = espeakQualifier;
    }

    public int qualifier() {
        return espeakQualifier;
    }
}
