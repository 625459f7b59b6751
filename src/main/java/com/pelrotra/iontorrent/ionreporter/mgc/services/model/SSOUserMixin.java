package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * SSOUser is an interface; its values are read into SSOUserImpl, whose fields the mapper fills
 * directly.
 */
@JsonDeserialize(as=com.taldetec.ionreporter.services.security.sso.model.SSOUserImpl.class)
public abstract class SSOUserMixin
{
}
