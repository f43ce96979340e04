/*
 * Lists the native parameter codes 0 to 14, exposed by qualifier(). There is no reverse lookup
 * from a code, and some constants are marked internal.
 */
package net.tordera.espeak4j;

import org.jetbrains.annotations.ApiStatus;

public enum ESpeakParameter {
    @ApiStatus.Internal SILENCE(0),
    RATE(1),
    VOLUME(2),
    PITCH(3),
    RANGE(4),
    PUNCTUATION(5),
    CAPITALS(6),
    WORDGAP(7),
    OPTIONS(8),
    INTONATION(9),
    SSML_BREAK_MUL(10),
    RESERVED2(11),
    @ApiStatus.Internal EMPHASIS(12),
    @ApiStatus.Internal LINELENGTH(13),
    @ApiStatus.Internal VOICETYPE(14);

    private final int espeakQualifier;

    ESpeakParameter(int espeakQualifier) {
        this.espeakQualifier = espeakQualifier;
    }

    public int qualifier() {
        return espeakQualifier;
    }
}
