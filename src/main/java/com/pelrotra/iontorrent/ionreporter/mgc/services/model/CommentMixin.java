package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * jackson annotation mixin
 */

@JsonDeserialize(as=com.pelrotra.iontorrent.ionreporter.ir.services.model.StubComment.class)
public class CommentMixin
{
}
