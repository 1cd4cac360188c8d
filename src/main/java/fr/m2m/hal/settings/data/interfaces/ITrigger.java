/*
 * With CODER, the test's mechanical speed is the coder step over the trigger duration.
 */
package fr.m2m.hal.settings.data.interfaces;

public interface ITrigger {

    ETriggerType getType();

    /** Coder distance between two triggers. */
    double getCoderStep();
}
