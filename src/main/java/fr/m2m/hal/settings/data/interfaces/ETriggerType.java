/*
 * ITrigger.getType returns one; the test expects a mechanical speed only for CODER.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * What fires the acquisition triggers.
 */
public enum ETriggerType {
    TIMER,
    CONTINUE,
    CODER
}
