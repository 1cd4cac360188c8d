/*
 * The delay getters take a channel number from the active lists; the test's full-matrix size
 * counts the reception list's channels.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

public interface ITimeslotBase {

    List<Integer> getEmissionActiveChannels();

    List<Integer> getReceptionActiveChannels();

    /** Delay in µs of an emission channel. */
    double getEmissionDelay(int channel);

    /** Delay in µs of a reception channel. */
    double getReceptionDelay(int channel);
}
