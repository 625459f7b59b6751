/*
 * Registered for User in the mapper factory; it carries no annotations.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

public abstract class UserMixin
{
}
