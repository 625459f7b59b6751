/*
 * Writes one input stream to one local file path when run is called, directly on the caller's
 * thread rather than as a Java Thread. The stream length recorded at construction is what callers
 * subtract from a file's expected size. Status moves from NOT_STARTED to RUNNING, then to
 * COMPLETED or ERROR, and a failed write keeps its exception for callers to read.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.services.model.impl.FileImpl;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UploaderThread {

	private FileImpl destinationFile;
	protected InputStream inputStream;
	protected UploaderThreadStatus uploadStatus;
	private long inputStreamLength;
	protected String filePath;
	private String userId;
	/**
	 * Chooses the write path: true uses a FileChannel, false a buffered stream. Only classes in
	 * this package can change it.
	 */
	private boolean useNIO = true;
	
	protected Exception exception;
	public Exception getException() {return exception;}
	void setUseNIO(boolean useNIO) { this.useNIO = useNIO; }

	private final Log Log = LogFactory.getLog(UploaderThread.class);

	/**
	 * Only the id and length of destFile are copied, into a new FileImpl. Any exception is only
	 * logged, so fields set after the failing step stay at their defaults.
	 */
	public UploaderThread(File destFile, InputStream inputStream, String filePath, String userId) {
		try {
			this.destinationFile = new FileImpl();
			this.destinationFile.setId(destFile.getId());
			this.destinationFile.setLength(destFile.getLength());
			this.inputStream = inputStream;
			this.filePath = filePath;
			this.uploadStatus = UploaderThreadStatus.NOT_STARTED;
			// available() gives the bytes readable without blocking at this moment, and that
			// number is reported as this chunk's length.
			this.inputStreamLength = this.inputStream.available();
			this.userId = userId;
			Log.info("inputs for this THREAD are filePath :: " + filePath + " inputStreamLength is  ::  "
					+ inputStreamLength);

		} catch (Exception e) {
			Log.error("Error in constructor " + e.getMessage());
		}
	}

	public void run() {
		if(useNIO) writeWithNIO();
		else writeWithStream();
	}
	
	/**
	 * FileOutputStream truncates any existing file at filePath. The input stream is read to its
	 * end but not closed here.
	 */
	private void writeWithNIO() {
		final int bufferSize = 1024 * 8;
		ByteBuffer buff = ByteBuffer.allocate(bufferSize);
		final byte[] buf = new byte[bufferSize];
		uploadStatus = UploaderThreadStatus.RUNNING;
		java.io.File file = new java.io.File(filePath);
		try (FileOutputStream output = new FileOutputStream(file)) {
			FileChannel channel = output.getChannel();	
			int readNum;
			while ((readNum = inputStream.read(buf)) != -1) {
				// Each chunk read is copied into the buffer, and flip limits the buffer to exactly
				// readNum bytes before writing.
				buff.clear();
				buff.put(buf, 0, readNum);
				buff.flip();
				// The loop is needed because a single channel write may take fewer bytes than
				// remain.
				while (buff.hasRemaining()) {
					channel.write(buff);
				}                
			}
			uploadStatus = UploaderThreadStatus.COMPLETED;
		} catch (IOException e) {
			exception = e;
			Log.error(e.getMessage(), e);
			uploadStatus = UploaderThreadStatus.ERROR;
		}
	}

	/**
	 * Same contract as writeWithNIO, using a BufferedOutputStream that is flushed and closed by
	 * try-with-resources.
	 */
	private void writeWithStream() {
		uploadStatus = UploaderThreadStatus.RUNNING;
		java.io.File file = new java.io.File(filePath);

		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			final int bufferSize = 1024 * 8;
			final byte[] buf = new byte[bufferSize];
			int readNum;
			while ((readNum = inputStream.read(buf)) != -1) {
				out.write(buf, 0, readNum);
			}
			Log.info("(" + file.getName() + ") File created successfully. at (" + file.getParent() + ")");
			Log.info("inputStreamLength which was set in constructor is ++++++++++++ :" + inputStreamLength);
			uploadStatus = UploaderThreadStatus.COMPLETED;
		} catch (IOException e) {
			exception = e;
			Log.error(e.getMessage(), e);
			uploadStatus = UploaderThreadStatus.ERROR;
		}
	}

	public enum UploaderThreadStatus {
		NOT_STARTED("NOT_STARTED"), RUNNING("RUNNING"), COMPLETED("COMPLETED"), ERROR("ERROR");

		private String value;

		UploaderThreadStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

	}

	public UploaderThreadStatus getUploadStatus() {
		return this.uploadStatus;
	}

	public File getFile() {

		return destinationFile;

	}

	public long getStreamLength() {

		return inputStreamLength;
	}

	public String getUserId() {
		return this.userId;
	}
	
	public String getFilePath() {
		return filePath;
	}
}
