package com.taldetec.ngs.server.ver.lib;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A RRS URI object is a wrapper of Java standard URI especially configured to
 * support the RRS custom scheme definition.
 * 
 * Basically this object is managed as an URI with the pre-fix scheme 'xsq://'.
 * 
 * If the URI string that is used to construct this object use the 'file://'
 * schema, it will be transformed to the 'xsq://' pre-fix.
 * 
 * If the URI string that constructs this object does not have a scheme pre-fix
 * defined, the 'xsq://' pre-fix will be added.
 * 
 * If the URI is using a relative path a {@link RRSValidatorException} is
 * thrown.
 * 
 */
public class RrsURI {

	public static final String SCHEME = "xsq";

	static final String SCHEME_PREFIX = SCHEME + "://";

	/**
	 * Delegate Java {@link URI} object.
	 */
	URI delegate;

	/**
	 * Create a new object from the given rrsUri string.
	 * 
	 * @param rrsUri
	 *          the string to parse
	 * @throws RRSValidatorException
	 *           if the passed string argument is not a valid URI, or it is using
	 *           a relative path.
	 */
	public RrsURI(String rrsUri) throws RRSValidatorException {
		// On Windows, backslashes become forward slashes so that java.net.URI accepts the path.
		String value = rrsUri;

		// Change back slashes to forward slashes on Windows
		if (System.getProperty("os.name").startsWith("Windows"))
			value = rrsUri.replace('\\', '/');

		// Replace the 'file://' pre-fix with 'xsq://'
		value = value.replace("file://", SCHEME_PREFIX);

		// Encode stray percent signs, the whitespaces and the hash signs
		value = value.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
		value = value.replace(" ", "%20");
		value = value.replace("#", "%23");

		// if the pre-fix is not defined add 'xsq://' to the URI path
		if (!value.startsWith(SCHEME_PREFIX)) {
			value = SCHEME_PREFIX + value;
		}

		// create the delegate URI object and check is not defining a
		// relative path
		try {
			delegate = new URI(value);
			// The absolute check runs on the derived path, including any "host:" prefix that
			// getPath adds.
			if (!new File(getPath()).isAbsolute())
				throw new RRSValidatorException(String.format(
						"File path '%s' must be absolute", getPath()));
		} catch (URISyntaxException e) {
			// Only the message is kept, and the cause is dropped.
			throw new RRSValidatorException(e.getMessage());
		}
	}

	/**
	 * The URI scheme.
	 * 
	 * @return eg. {@code xsq}
	 */
	public String getScheme() {
		return this.delegate.getScheme();
	}

	/**
	 * The URI path converted to a path string using the system-dependent
	 * default name separator character.
	 * 
	 * @return the path of this URI, prefixed with the host and ':' if a host is
	 *         defined.
	 */
	public String getPath() {
		// Retrieve the path part
		String path = this.delegate.getPath();

		// If the host is defined prepend it to the path as 'host:path'
		String host = this.delegate.getHost();
		if (host != null)
			path = String.format("%s:%s", host, path);

		// convert the path to a 'File' object to make the path 'system-dependent'
		return new File(path).getPath();
	}

	/**
	 * Returns the query part of the URI, or null if not defined it.
	 * 
	 * @return the query part of the URI, or null if not defined it.
	 */
	public String getQuery() {
		return this.delegate.getQuery();
	}

	/**
	 * Prints the URI check for a query string. If not define print the URI path
	 * string. If defined it print the URI plus the query string pre-fixing it
	 * with '?'.
	 */
	@Override
	public String toString() {
		String query = this.delegate.getQuery();

		// The raw query is appended after '?' only when the URI has one.
		query = query == null ? "" : "?" + query;

		return String.format("%s%s", getPath(), query);
	}
}
