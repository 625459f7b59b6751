/*
 * A DRMAA exception type that adds no fields or behaviour of its own.
 */
package com.taldetec.ngs.server.ver;

import org.ggf.drmaa.DrmaaException;

public class CommandLineException extends DrmaaException {
    private static final long serialVersionUID = -3890114104299179882L;
}
