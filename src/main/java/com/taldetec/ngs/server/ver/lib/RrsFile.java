package com.taldetec.ngs.server.ver.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A {@code RrsFile} object is a representation of the full RRS descriptor file
 * content.
 * 
 * A RRS descriptor file is a collection of {@link RrsRecord} objects. This
 * class specifies the content tracked by a descriptor file, and the ability
 * to load and persist it.
 * 
 * The content contained in the file refers to one or more local data files
 * that contain data for a particular sample.
 * 
 */
public abstract class RrsFile {
	private final static Logger log = Logger.getLogger(RrsFile.class);

	/**
	 * Returns a newly created {@code RrsFile} containing the list of data source
	 * rows contained in the given {@code BufferedReader}. The returned list is
	 * immutable.
	 * 
	 * This methods works the same as {@link #newRrsFile(File)} with the exception
	 * that it takes a {@code BufferedReader} as input (the creator of the reader
	 * is responsible for closing it).
	 * 
	 * @param in
	 *          the required reader containing the RRS formatted data. The caller
	 *          is responsible to close it.
	 * @return the newly created RrsFile, not null.
	 * @throws IOException
	 *           if there is a I/O problem when reading from {@code in}.
	 * @throws RRSValidatorException
	 *           if a record refers to an invalid or relative path.
	 * @see #newRrsFile(File)
	 */
	public static RrsFile newRrsFile(BufferedReader in) throws IOException,
			RRSValidatorException {
		// Records are gathered in a linked list, then copied into an ArrayList wrapped
		// unmodifiable. Callers get indexed access and cannot change the list.
		List<RrsRecord> records = new LinkedList<RrsRecord>();

		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			// Lines are trimmed before these tests, so whitespace-only lines and indented '#'
			// comments are skipped too. Any other line must parse, and the first bad one aborts
			// the whole load.
			if (!(line.isEmpty()) && !(line.startsWith("#"))) {
				records.add(RrsRecord.newRrsRecord(line));
			}
		}

		return newRrsFile(Collections.unmodifiableList(new ArrayList<RrsRecord>(records)));
	}

	/**
	 * Returns a newly created {@code RrsFile} containing the list of data source
	 * rows stored in the given {@code file}. The returned list is immutable.
	 * 
	 * A RRS file is a collection of RRS records. Each RRS record is a TAB
	 * separated list of 4 values (group name, library name, file Id and data
	 * source URI).
	 * 
	 * A typical RRS file looks as follows:
	 * 
	 * <pre>
	 * Sample_A&lt;TAB&gt;A.1&lt;TAB&gt;0&lt;TAB&gt;xsq:///data/A.1_R0001.xsq
	 * Sample_A&lt;TAB&gt;A.1&lt;TAB&gt;0&lt;TAB&gt;xsq:///data/A.1_R0002.xsq
	 * 
	 * Sample_B&lt;TAB&gt;B.0&lt;TAB&gt;1&lt;TAB&gt;xsq:///data/A.0_R0001.xsq
	 * </pre>
	 * Empty lines are skipped. Leading and trailing white spaces are ignored.
	 * Full line comments, starting with '#' character, are allowed.
	 * 
	 * 
	 * @param file
	 *          the required RRS file that should be loaded.
	 * @return the newly created RrsFile, not null.
	 * @throws IOException
	 *           throws if the {@code file} doesn't exists or cannot be read.
	 * @throws RRSValidatorException
	 *           if a record refers to an invalid or relative path.
	 * @see #newRrsFile(BufferedReader)
	 */
	public static RrsFile newRrsFile(File file) throws IOException,
			RRSValidatorException {
		BufferedReader in = null;
		try {
			// The reader is assigned inside the call, so it stays null if opening the file throws
			// and there is nothing to close.
			return newRrsFile(in = new BufferedReader(new FileReader(file)));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A close failure is only logged, so it cannot replace the result or an
					// earlier exception.
					log.warn(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Returns a newly created {@code RrsFile} wrapping the given RRS
	 * {@code records}.
	 * 
	 * @param records
	 *          the target list to wrap, not null.
	 * @return a new {@code RrsFile} containing the required RRS record list.
	 */
	public static RrsFile newRrsFile(final List<RrsRecord> records) {
		// The given list is used as is, not copied, so later changes to it show through
		// getRecords.
		return new RrsFile() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public List<RrsRecord> getRecords() {
				return records;
			}
		};
	}

	/**
	 * Returns true if the {@code object} is an RrsFile instance and in addition
	 * the RRS record list is equals to this (ie. they both contains the same list
	 * of RRS records).
	 * 
	 * @return true if each object in RRS record lists of this and {@code object}
	 *         are equals.
	 * @see #getRecords()
	 */
	@Override
	public final boolean equals(Object object) {
		// Equality depends only on the record lists, in order. Two files with the same records in
		// a different order are not equal.
		return this == object || object != null && object instanceof RrsFile
				&& getRecords().equals(((RrsFile) object).getRecords());
	}

	/**
	 * The list of data source entries part of this RRS file.
	 * <p/>
	 * <strong>Important</strong> this list should not be changed, in order to do
	 * so you need to create a new RrsFile, for example using the
	 * {@link #newRrsFile(List)} builder method.
	 * 
	 * @return the list of RRS rows, not null.
	 * @see RrsRecord
	 */
	public abstract List<RrsRecord> getRecords();

	/**
	 * Override to keep consistent {@code hashCode} and {@code equals} contract.
	 */
	@Override
	public final int hashCode() {
		return getRecords().hashCode();
	}

	/**
	 * Serialize the RRS records as string. The format of each RRS record
	 * serialization is described in {@link RrsRecord#toString()}. Each RRS
	 * record is written plus a new line character.
	 * 
	 * @return all the RRS records serialized in a string format.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		for (RrsRecord rrsRecord : getRecords()) {
			// %n writes the platform line separator after each record.
			stringBuilder.append(String.format("%s%n", rrsRecord));
		}
		return stringBuilder.toString();
	}

	/**
	 * Writes the RRS descriptor content to the given {@code file}.
	 * 
	 * @param file
	 *          the file to write to
	 * @return this
	 * @throws IOException
	 *           throws if file cannot be created or written.
	 */
	public final RrsFile write(File file) throws IOException {
		Writer out = null;
		try {
			// Same close pattern as newRrsFile(File). write(Writer) also closes this writer, and
			// the second close here is then harmless.
			return write(out = new FileWriter(file));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					log.warn(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Write the RRS records to the given output stream. Each RRS record is
	 * written plus a new line character.
	 * 
	 * @param out
	 *          the stream to write the RRS list to.
	 * @return this
	 * @see RrsRecord#toString()
	 */
	public final RrsFile write(OutputStream out) {
		// Uses the platform default charset. The wrapping writer is closed afterwards, which also
		// closes the given stream.
		return write(new OutputStreamWriter(out));
	}

	/**
	 * Write the RRS records to the given writer and close it. Each RRS record is
	 * written plus a new line character.
	 * 
	 * @param writer
	 *          the writer to write the RRS list to.
	 * @return this
	 * @see RrsRecord#toString()
	 */
	public final RrsFile write(Writer writer) {
		// An existing PrintWriter is reused. PrintWriter does not throw on write errors, so I/O
		// failures here do not surface as exceptions.
		PrintWriter out = (writer instanceof PrintWriter) ? (PrintWriter) writer
				: new PrintWriter(writer);
		try {
			for (RrsRecord record : getRecords()) {
				out.println(record);
			}
		} finally {
			// The writer is always closed, including one passed in by the caller.
			out.close();

		}
		return this;
	}
}
