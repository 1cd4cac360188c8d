/*
 * ISalvo.getSignalType returns one; the test's phased-array salvo uses ENVELOPE.
 */
package fr.m2m.hal.settings.data.interfaces;

/**
 * Signal that a salvo digitises.
 */
public enum ESignalType {
    RF,
    ENVELOPE
}
