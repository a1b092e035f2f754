/*
 * Single-method callback that hands one string to whoever implements textSpeech.
 */
package com.fenvadex.textreader.sm.callback;

public interface dataTransfer {
    void textSpeech(String data);
}
