/*
 * Listed in IFullSettingsDataGeneric.getSalvoes beside ISalvoTFM; both share ISalvoBase's timing.
 */
package fr.m2m.hal.settings.data.interfaces;

import java.util.List;

/**
 * Phased-array salvo, saved through its gates.
 */
public interface ISalvo extends ISalvoBase {

    List<IGate> getGates();

    ESignalType getSignalType();
}
