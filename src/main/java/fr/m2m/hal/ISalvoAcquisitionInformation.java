/*
 * Each accessor reports one salvo figure; pairs such as getCurrentPRFShot and getPRFShotMax, or
 * getCurrentDuration and getDurationAtMaxFreq, put the running value beside its value at the
 * highest shot rate.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.IGate;

/**
 * Timing figures of one salvo: PRF in Hz, durations in seconds, sampling frequency in Hz.
 */
public interface ISalvoAcquisitionInformation {

    boolean isPhasedArray();

    int getShotCount();

    double getPRFShotMax();

    double getPulseWidth();

    double getDurationAtMaxFreq();

    double getCurrentDuration();

    IGate getGate(int i);

    double getSamplingFrequency();

    double getCurrentPRFShot();

    double getCurrentAverageIntensity();

    double getAverageIntensityAtMaxFreq();

    double getCurrentAverageIntensityMin();

    double getCurrentAverageIntensityMax();

    double getAverageIntensityAtMaxFreqMin();

    double getAverageIntensityAtMaxFreqMax();
}
