/*
 * Receives an int type and two strings, each possibly null, and returns an int.
 */
package net.tordera.espeak4j;

public interface UriCallback {
    int callback(int type, String uri, String base);
}
