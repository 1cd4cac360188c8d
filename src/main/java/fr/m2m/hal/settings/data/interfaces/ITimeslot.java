/*
 * Adds a TCG curve to ITimeslotBase's channel lists and delays.
 */
package fr.m2m.hal.settings.data.interfaces;

public interface ITimeslot extends ITimeslotBase {

    /** Gains of the TCG curve, null without TCG. */
    double[] getTCGCurve();
}
