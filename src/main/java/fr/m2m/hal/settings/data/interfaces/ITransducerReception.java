/*
 * The test turns the MHz value into Hz, so 50 becomes 50e6, and draws the ATFM shot count from the
 * active channels.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

public interface ITransducerReception {

    IAverageMode getAverageMode();

    /** Sampling frequency in MHz. */
    double getSamplingFrequency();

    /** Element wired to a channel. */
    int getChannelMapping(int channel);

    List<Integer> getActiveChannels();
}
