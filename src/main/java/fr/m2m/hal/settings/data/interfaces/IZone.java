/*
 * In the test, pixels per axis are size over raw step: 5 / 0.5 = 10.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Rectangular image zone and its pixel steps.
 */
public interface IZone {

    double getSizeX();

    double getSizeZ();

    double getRawStepX();

    double getRawStepZ();
}
