package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

/**
 * Empty: UsernamePasswordCredentials is a plain bean with a no-argument constructor and setters,
 * so it needs no extra annotations beyond the mapper defaults.
 */
public abstract class UsernamePasswordCredentialsMixin
{
}
