/*
 * Mirrors ITransducerReception's channel mapping; the test leaves it unstubbed.
 */
package fr.m2m.hal.settings.data.interfaces;

public interface ITransducerEmission {

    /** Pulse width in µs. */
    double getPulseWidth();

    /** Element wired to a channel. */
    int getChannelMapping(int channel);
}
