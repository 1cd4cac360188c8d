package fr.m2m.hal;

/**
 * Properties of the platform that the caller hands to the frame services.
 */
public interface IGeneralPlatformProperties
{
}
