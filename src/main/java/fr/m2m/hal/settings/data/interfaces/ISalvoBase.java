/*
 * In the test the sampled window is delay + offset + depth, so 10 + 2 + 38 = 50 µs gives a 20000
 * Hz maximum shot rate.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * A salvo of timeslots; times in µs, PRF in Hz.
 */
public interface ISalvoBase {

    double getPRF();

    int getTimeslotCount();

    ITimeslotBase getTimeslot(int index);

    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    double getSamplingDelay();

    double getSamplingDelayOffset();

    double getSamplingDepth();
}
