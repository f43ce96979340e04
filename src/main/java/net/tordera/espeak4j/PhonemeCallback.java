/*
 * Receives one phoneme string, possibly null, and returns an int.
 */
package net.tordera.espeak4j;

public interface PhonemeCallback {
    int callback(String phoneme);
}
