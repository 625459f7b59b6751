package com.taldetec.ngs.server.ver.lib;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One RRS line: group name, library name, numeric file id, absolute data path and an optional
 * query.
 */
public abstract class RrsRecord {

	static final String empty = "";

	private static final Pattern RECORD_PATTERN;

	static final String SPACE_REGEX = "(\\t+)";

	static final String INT_REGEX = "(\\p{Digit}+)";

	static final String STRING_REGEX = "([^\\t]+)";
	static {
		// Strict form with exactly one tab between the four fields. It is applied only after the
		// line is normalized.
		RECORD_PATTERN = Pattern.compile(String.format("%s\t%s\t%s\t%s", STRING_REGEX,
				STRING_REGEX, INT_REGEX, STRING_REGEX));
		
	}

	/**
	 * Lenient form that accepts runs of tabs. Groups 1, 3, 5 and 7 are the fields, and groups 2, 4
	 * and 6 are the separators. Fields may hold spaces but never tabs.
	 */
	private static final Pattern RECORD_PATTERN_CORRECT =
		Pattern.compile(String.format("%s%s%s%s%s%s%s", 
			STRING_REGEX, SPACE_REGEX, 
			STRING_REGEX, SPACE_REGEX, 
			INT_REGEX, SPACE_REGEX, STRING_REGEX));
		 
	/**
	 * Returns a new record made of the provided {@code group},
	 * {@code libraryName}, {@code fileId} and {@code path}, without a query
	 * part.
	 * 
	 * @param group
	 *          the group name.
	 * @param libraryName
	 *          the library name.
	 * @param fileId
	 *          the file Id.
	 * @param path
	 *          the data file.
	 * @return a non-null instance of RrsRecord.
	 * @see #newRrsRecord(String)
	 */
	public static RrsRecord newRrsRecord(String group, String libraryName,
			int fileId, File path) {
		return newRrsRecord(group, libraryName, fileId, path, null, false);
	}
	
	/**
	 * <p>Returns a new instance of RRS record picking up the required fields from
	 * the given {@code line} argument.</p>
	 * <p>
	 * The argument must be formatted as follows:
	 * <pre>[groupName] [libraryName] [fileId] [uri]</pre>
	 * where the abbreviation means:
	 * <ul>
	 * <li>{@code groupName} a non empty string identifying the sample group</li>
	 * <li>{@code libraryName} a string identifying the sample library</li>
	 * <li>{@code fileId} a number identifying the data resource file</li>
	 * <li>{@code uri} a string referencing an absolute path to a data resource</li>
	 * </ul>
	 * Separation between the fields is achieved using one or more TAB characters.
	 * <p>
	 * The {@code uri} field may use the {@code file://} or {@code xsq://} prefix, or
	 * no prefix at all. Spaces in the path are encoded as %20. The parsed record
	 * carries no query part.
	 * </p>
	 * 
	 * @param line the required <em>rrs</em> record as string
	 * @return a non null instance of the RRS record
	 * 
	 * @throws IllegalArgumentException if the given string does not conform the required formatting.
	 * @throws RRSValidatorException if the uri is not valid or its path is not absolute.
	 */
	public static RrsRecord newRrsRecord(String line) throws RRSValidatorException { 

		// Strip from the begin/end whitespaces
		line = line.trim();

		// First verify there are four fields separated by runs of tabs
		Matcher correctMatcher = RECORD_PATTERN_CORRECT.matcher(line);
		// trim() also strips leading and trailing tabs, so they never create empty fields.
		if (! correctMatcher.matches()) {
			throw new IllegalArgumentException(
					String.format("The input '%s' is not a valid RrsRecord.", line));
		} 
		// Rebuilds the line with single tabs. For example, "A\t\tB\t1\t/x" becomes "A\tB\t1\t/x"
		// for the strict pattern.
		line = (correctMatcher.group(1)) + "\t" + 
			correctMatcher.group(3) + "\t" + 
			correctMatcher.group(5) + "\t" +
			correctMatcher.group(7);
 
		Matcher matcher = RECORD_PATTERN.matcher(line);
		if (!matcher.matches()) {
			throw new IllegalArgumentException(
					String.format("The input '%s' is not a valid RrsRecord.", line));
		}

		// The uri field may contain spaces, which RrsURI encodes before parsing.
		String uriString = matcher.group(4);

		// Create a RrsUri object
		RrsURI uri = new RrsURI(uriString);

		// The digit check only bounds the characters, not the size. A file id such as
		// "99999999999" exceeds int and makes parseInt throw NumberFormatException, an
		// IllegalArgumentException. The record gets a null query even when the URI has one.
		return newRrsRecord(matcher.group(1), matcher.group(2),
				Integer.parseInt(matcher.group(3)), new File(uri.getPath()), null, uri
						.getScheme() != null);
	}

	/**
	 * Returns a new {@code RrsRecord} for the requested parameters.
	 * 
	 * @param group
	 *          the group name
	 * @param libraryName
	 *          the library name
	 * @param fileId
	 *          the file Id
	 * @param path
	 *          the URI path
	 * @param query
	 *          the query part, null if not define
	 * @param scheme
	 *          whether the parsed URI had a scheme
	 * @return a not null instance of {@code RrsRecord}.
	 */
	static RrsRecord newRrsRecord(final String group, final String libraryName,
			final int fileId, final File path, final Query query,
			final boolean scheme) {
		// Returns an immutable view over the captured values. The File and Query objects are
		// shared, not copied.
		return new RrsRecord() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public File getFile() {
				return path;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public int getFileId() {
				return fileId;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getGroupName() {
				return group;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getLibraryName() {
				return libraryName;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Query getQuery() {
				return query;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean hasScheme() {
				return scheme;
			}
		};
	}

	/**
	 * Override {@code equals} method.
	 * 
	 * It returns {@code true} only when the other is RrsRecord instance and in
	 * addition also {@code getFile()}, {@code getFileId()}, and
	 * {@code getGroupName()} and {@code getLibraryName()} methods returns same
	 * values respectively. In addition also the query parts must be equal,
	 * both must have no query value or have equal queries.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;

		if (object != null && object instanceof RrsRecord) {

			RrsRecord rhs = (RrsRecord) object;
			Query lhsQuery = getQuery();
			Query rhsQuery = rhs.getQuery();
			// hasScheme takes no part in equality, so records differing only in that flag are
			// equal.
			return getGroupName().equals(rhs.getGroupName())
					&& getLibraryName().equals(rhs.getLibraryName())
					&& getFileId() == rhs.getFileId() && getFile().equals(rhs.getFile())
					&& (lhsQuery == null ? rhsQuery == null : lhsQuery.equals(rhsQuery));
		}

		return false;
	}

	/**
	 * Return the device file to which this RrsRecord refers.
	 * 
	 * @return the device file.
	 */
	public abstract File getFile();

	/**
	 * Returns the file index as defined in this RrsRecord.
	 * 
	 * @return the file index.
	 */
	public abstract int getFileId();

	/**
	 * Returns the BAM group name as defined in this RrsRecord.
	 * 
	 * @return the BAM group name.
	 */
	public abstract String getGroupName();

	/**
	 * Returns the BAM sample library name as defined in this RrsRecord.
	 * 
	 * @return the BAM sample library name.
	 */
	public abstract String getLibraryName();

	/**
	 * The query part of the data source uri, or null if no query was set.
	 * 
	 * @return the query object, null if not define.
	 * @see #newRrsRecord(String, String, int, File, Query, boolean)
	 */
	public abstract Query getQuery();

	/**
	 * Override {@link #hashCode()} method.
	 * 
	 * @see #equals(Object)
	 */
	@Override
	public int hashCode() {
		Query query = getQuery();
		// Uses the same fields as equals, combined by XOR, which keeps the hashCode and equals
		// contract.
		return getGroupName().hashCode() ^ getLibraryName().hashCode()
				^ getFileId() ^ getFile().hashCode() ^ (query == null ? 0 : query.hashCode());
	}

	/**
	 * Returns whether the URI from which this record was parsed had a scheme.
	 * 
	 * @return the scheme flag of this record.
	 */
	protected abstract boolean hasScheme();

	/**
	 * <p>
	 * Serialize the RRS record as string using the required format defined as
	 * follows:
	 * 
	 * <pre>
	 * [groupName]&lt;tab&gt;[libraryName]&lt;tab&gt;[fileId]&lt;tab&gt;[path/file][query]
	 * </pre>
	 * 
	 * 
	 * where the values denoted by the {@code []} are the one defined this RRS
	 * record.
	 * 
	 * For example assuming the following values:
	 * 
	 * <pre>
	 * groupName = "GROUPA"
	 * fileId = 1
	 * libraryName = "LIBA"
	 * path = "/data/server/myfile.xsq"
	 * query = "start=101&end=104"
	 * </pre>
	 * 
	 * The above string would be printed as follow:
	 * 
	 * <pre>
	 * GROUPA&lt;TAB&gt;LIBA&lt;TAB&gt;1&lt;TAB&gt;/data/server/myfile.xsq?start=101&amp;end=104
	 * </pre>
	 * 
	 * 
	 */
	@Override
	public String toString() {
		Query query = getQuery();
		// The query is appended directly to the path. Query.toString supplies its own leading '?',
		// or nothing when neither library is set. The path uses the system name separator.
		return String.format("%s\t%s\t%d\t%s", getGroupName(), getLibraryName(),
				getFileId(),
				String.format("%s%s", getFile(), query == null ? empty : query));
	}

	/**
	 * Holds the optional query part of a RRS uri, with two fields,
	 * 'start' and 'end'. Each field is printed as '[library].[panel]', where the
	 * panel is optional. For example:
	 * 
	 * <pre>
	 *  start=100&end=101
	 *  start=100.1&end=100.2
	 *  start=101.1&end=102.3
	 *  start=100
	 *  end=200
	 * </pre>
	 * 
	 * 
	 */
	public static abstract class Query {

		/**
		 * Returns a query object holding the given fields.
		 * 
		 * @param srtLib
		 *          the query string start library field, null if not set.
		 * @param srtPnl
		 *          the query string start panel field, null if not set.
		 * @param endLib
		 *          the query string end library field, null if not set.
		 * @param endPnl
		 *          the query string end panel field, null if not set.
		 * @return a not null instance of the query object.
		 */
		public static Query newQuery(final Integer srtLib, final Integer srtPnl,
				final Integer endLib, final Integer endPnl) {
			// Each field may be null independently of the others.
			return new Query() {

				@Override
				public Integer getEndLibrary() {
					return endLib;
				}

				@Override
				public Integer getEndPanel() {
					return endPnl;
				}

				@Override
				public Integer getStartLibrary() {
					return srtLib;
				}

				@Override
				public Integer getStartPanel() {
					return srtPnl;
				}
			};
		}

		/**
		 * The format is "name=library" followed by an optional ".panel" suffix.
		 */
		private static final String prefx = "%s=%d%s";

		private static final String suffx = ".%d";

		private static final String start = "start";

		private static final String end = "end";

		@Override
		public final boolean equals(Object object) {
			if (this == object)
				return true;
			if (object != null && object instanceof Query) {
				Query rhs = (Query) object;
				Integer lhsSrtLib = getStartLibrary();
				Integer lhsSrtPnl = getStartPanel();
				Integer lhsEndLib = getEndLibrary();
				Integer lhsEndPnl = getEndPanel();

				Integer rhsSrtLib = rhs.getStartLibrary();
				Integer rhsSrtPnl = rhs.getStartPanel();
				Integer rhsEndLib = rhs.getEndLibrary();
				Integer rhsEndPnl = rhs.getEndPanel();
				return (lhsSrtLib == null ? rhsSrtLib == null : lhsSrtLib
						.equals(rhsSrtLib))
						&& (lhsSrtPnl == null ? rhsSrtPnl == null : lhsSrtPnl
								.equals(rhsSrtPnl))
						&& (lhsEndLib == null ? rhsEndLib == null : lhsEndLib
								.equals(rhsEndLib))
						&& (lhsEndPnl == null ? rhsEndPnl == null : lhsEndPnl
								.equals(rhsEndPnl));
			}
			return false;
		}

		/**
		 * Returns the end library of the query, or null if it was not set.
		 * 
		 * @return the end library of the query, or null if it was not set.
		 */
		public abstract Integer getEndLibrary();

		/**
		 * Returns the end panel of the query, or null if it was not set.
		 * 
		 * @return the end panel of the query, or null if it was not set.
		 */
		public abstract Integer getEndPanel();

		/**
		 * Returns the start library of the query, or null if it was not set.
		 * 
		 * @return the start library of the query, or null if it was not set.
		 */
		public abstract Integer getStartLibrary();

		/**
		 * Returns the start panel of the query, or null if it was not set.
		 * 
		 * @return the start panel of the query, or null if it was not set.
		 */
		public abstract Integer getStartPanel();

		@Override
		public final int hashCode() {
			Integer srtLib = getStartLibrary();
			Integer srtPnl = getStartPanel();
			Integer endLib = getEndLibrary();
			Integer endPnl = getEndPanel();
			// Null fields count as 0. For example, start library 1 with end library 1 gives 1^1 =
			// 0, the same hash as an empty query.
			return (srtLib == null ? 0 : srtLib) ^ (srtPnl == null ? 0 : srtPnl)
					^ (endLib == null ? 0 : endLib) ^ (endPnl == null ? 0 : endPnl);
		}

		/**
		 * Overrides {@link Object#toString()}, so to print a query string
		 * representations that matches the one referenced in the RRS format.
		 */
		@Override
		public String toString() {
			Integer endLib = getEndLibrary();
			Integer endPnl = getEndPanel();
			Integer srtLib = getStartLibrary();
			Integer srtPnl = getStartPanel();
			boolean noEndLib = endLib == null;
			boolean noSrtLib = srtLib == null;
			// With start 100, panel 1, and end 102 with no panel, this prints
			// "?start=100.1&end=102". "&" appears only when both libraries are set. A panel whose
			// library is null is not printed, although equals still compares it.
			return String.format("%s%s%s%s", noSrtLib && noEndLib ? empty : "?",
					noSrtLib ? empty : String.format(prefx, start, srtLib, srtPnl == null ? empty
							: String.format(suffx, srtPnl)), !noSrtLib && !noEndLib ? "&" : "",
					noEndLib ? empty : String.format(prefx, end, endLib, endPnl == null ? empty
							: String.format(suffx, endPnl)));
		}

	}

}
