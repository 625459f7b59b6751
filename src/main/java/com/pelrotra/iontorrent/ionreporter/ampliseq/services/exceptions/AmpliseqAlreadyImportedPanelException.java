package com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions;

import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;

/**
 * The user already imported this Ampliseq panel (same IAD number) for the current application
 * version.
 */
public class AmpliseqAlreadyImportedPanelException extends ServiceException {

	private static final long serialVersionUID = 5561382470195731045L;

	public AmpliseqAlreadyImportedPanelException() {
		super("exception.ampliseq.alreadyimportedpanel");
	}
}
