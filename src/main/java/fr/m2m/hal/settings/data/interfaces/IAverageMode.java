/*
 * In the test, step 2 doubles the phased-array salvo's duration.
 */
package fr.m2m.hal.settings.data.interfaces;

public interface IAverageMode {

    /** Number of shots averaged into one. */
    int getStep();
}
