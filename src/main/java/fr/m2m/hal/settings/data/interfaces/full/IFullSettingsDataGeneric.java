/*
 * Each salvo is an ISalvo or an ISalvoTFM; the test's salvo count equals this list's size.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ISalvoBase;

import java.util.List;

public interface IFullSettingsDataGeneric extends IFullSettingsData {

    List<ISalvoBase> getSalvoes();
}
