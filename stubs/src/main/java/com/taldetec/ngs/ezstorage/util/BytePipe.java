/*
 * Stand-in for BytePipe of the storage library (com.taldetec.ngs.ezstorage.util), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Turns a set of named input streams into one stream: a task on the executor writes them into a
 * pipe while the caller reads the other end. A failure of the writing task is thrown by the
 * reading side. Every source stream is closed once written.
 */
public abstract class BytePipe {

	/** One named input, with the modification time to record for it. */
	public static class Source {

		private final String name;

		private final long lastModified;

		private final InputStream input;

		public Source(String name, long lastModified, InputStream input) {
			this.name = name;
			this.lastModified = lastModified;
			this.input = input;
		}

		public String getName() {
			return name;
		}

		public long getLastModified() {
			return lastModified;
		}

		public InputStream getInput() {
			return input;
		}
	}

	private final ExecutorService service;

	private final int bufferSize;

	protected BytePipe(ExecutorService service, int bufferSize) {
		this.service = service;
		this.bufferSize = bufferSize;
	}

	/** Writes all sources, in order, to the output. */
	protected abstract void write(Source[] sources, OutputStream output, byte[] buffer) throws IOException;

	public InputStream stream(final Source[] sources) throws IOException {
		final PipedInputStream pipeIn = new PipedInputStream(bufferSize);
		final PipedOutputStream pipeOut = new PipedOutputStream(pipeIn);
		final IOException[] failure = new IOException[1];
		service.submit(new Runnable() {
			@Override
			public void run() {
				try {
					write(sources, pipeOut, new byte[bufferSize]);
				} catch (IOException e) {
					synchronized (failure) {
						failure[0] = e;
					}
				} catch (RuntimeException e) {
					synchronized (failure) {
						failure[0] = new IOException(e);
					}
				} finally {
					for (Source source : sources) {
						try {
							source.getInput().close();
						} catch (IOException e) {
							// the source has been read; a failure to close it is ignored
						}
					}
					try {
						pipeOut.close();
					} catch (IOException e) {
						// the reader has gone away
					}
				}
			}
		});
		return new InputStream() {
			private void check() throws IOException {
				synchronized (failure) {
					if (failure[0] != null) {
						throw failure[0];
					}
				}
			}

			@Override
			public int read() throws IOException {
				int value = pipeIn.read();
				if (value < 0) {
					check();
				}
				return value;
			}

			@Override
			public int read(byte[] bytes, int offset, int length) throws IOException {
				int count = pipeIn.read(bytes, offset, length);
				if (count < 0) {
					check();
				}
				return count;
			}

			@Override
			public void close() throws IOException {
				pipeIn.close();
			}
		};
	}
}
