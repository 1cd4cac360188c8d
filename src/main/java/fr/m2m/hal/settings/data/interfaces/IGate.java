/*
 * The test mocks isSignalEnabled from the getSignalEnabled set so both agree; a gate saving
 * neither signal nor peak adds no frame bytes.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.Set;

public interface IGate {

    int getId();

    /** Decimation factors at which the gate's signal is saved. */
    Set<Integer> getSignalEnabled();

    boolean isSignalEnabled(int decimation);

    boolean isPeakEnabled();

    /** Length in µs of the gate at a timeslot. */
    int getLength(int timeslot);
}
