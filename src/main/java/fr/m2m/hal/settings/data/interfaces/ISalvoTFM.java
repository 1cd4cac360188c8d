/*
 * The test sizes the image frame from the pixel counts, 10 × 20 × 4 bytes.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Total focusing salvo, saved as an image and optionally its full matrix capture.
 */
public interface ISalvoTFM extends ISalvoBase {

    int getPixelXCount();

    int getPixelYCount();

    boolean isFMCEnabled();
}
