/*
 * Callers read getSalvoCount and then fetch each salvo's figures by its index.
 */
package fr.m2m.hal;

/**
 * Timing figures of an acquisition, salvo by salvo.
 */
public interface IAcquisitionInformation {

    ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoIndex);

    int getSalvoCount();
}
