/*
 * Gives one PRF, both transducers and a material and a water zone instead of a salvo list; the
 * test expects one shot per active reception channel and image bytes from both zones' pixel grids.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.IZone;

/**
 * Adaptive TFM settings: one salvo, a shot per active reception channel.
 */
public interface IFullSettingsDataATFM extends IFullSettingsData {

    /** PRF in Hz. */
    double getPRF();

    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    IZone getMaterialZone();

    IZone getWaterZone();
}
