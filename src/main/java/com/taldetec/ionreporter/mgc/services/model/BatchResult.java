/*
 * Collects the per-item outcomes of a batch run as a list of ItemResult, each either a success
 * holding the processed item or a failure holding an Error and possibly the item. Error's static
 * build overloads choose one of three private subclasses by argument shape: a single message, a
 * message list, or a line number with its content and errors. Because those subclasses are
 * private, code outside BatchResult sees only the Error type.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for defining the results of batch actions.
 * 
 * @param <T>
 *          The identifiable type of ServiceModel processed in the batch.
 */
public abstract class BatchResult<T extends Identifiable<? extends Serializable>> {
  /**
   * Null until setResults is called; the list is stored as given, not copied.
   */
  private List<ItemResult<T>> results;

  public List<ItemResult<T>> getResults() {
    return results;
  }

  public void setResults(final List<ItemResult<T>> results) {
    this.results = results;
  }

  public static abstract class ItemResult<T> {

    private T item;

    protected ItemResult(final T item) {
      this.item = item;
    }

    public T getItem() {
      return item;
    }
  }

  public static final class ItemSuccessfulResult<T> extends ItemResult<T> {

    public ItemSuccessfulResult(final T item) {
      super(item);
    }
  }

  public static final class ItemFailedResult<T> extends ItemResult<T> {

    /**
     * Used when the failing item is unknown; getItem() then returns null.
     */
    public ItemFailedResult(final Error error) {
      super(null);
      this.error = error;
    }

    public ItemFailedResult(final T item, final Error error) {
      super(item);
      this.error = error;
    }

    private Error error;

    public Error getError() {
      return error;
    }

  }

  /**
   * Holds error message(s) associated with a failed action
   */
  public static class Error {
    /**
     * A null argument matches both the String and List overloads, so build(null) does not compile
     * without a cast.
     */
    public static Error build(final String message) {
      return new SingleError(message);
    }
    public static Error build(final List<String> messages) {
      return new Errors(messages);
    }
    /**
     * For example build(3, "a,b", errors) yields a LineBasedError whose getLineNumber() is 3 and
     * getLineContent() is "a,b".
     */
    public static Error build(final int lineNumber, final String lineContent,
        final List<String> lineErrors) {
      return new LineBasedError(lineNumber, lineContent, lineErrors);
    }
  }
  private static class SingleError extends Error {
    private final String message;
    SingleError(final String message) {
      this.message = message;
    }
    public String getMessage() {
      return message;
    }
  }
  private static class Errors extends Error {
    private final List<String> messages;
    Errors(final List<String> messages) {
      this.messages = messages;
    }
    public List<String> getMessages() {
      return messages;
    }
  }
  private static class LineBasedError extends Error {
    private int lineNumber;
    private String lineContent;
    private List<String> lineErrors;
    LineBasedError(final int lineNumber, final String lineContent,
        final List<String> lineErrors) {
      this.lineNumber = lineNumber;
      this.lineContent = lineContent;
      this.lineErrors = lineErrors;
    }
    public int getLineNumber() {
      return lineNumber;
    }
    public String getLineContent() {
      return lineContent;
    }
    public List<String> getLineErrors() {
      return lineErrors;
    }
  }

}
