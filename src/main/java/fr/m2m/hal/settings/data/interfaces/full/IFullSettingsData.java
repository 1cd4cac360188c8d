/*
 * The common root: generic and ATFM settings both carry the trigger.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.ITrigger;

public interface IFullSettingsData {

    ITrigger getTrigger();
}
