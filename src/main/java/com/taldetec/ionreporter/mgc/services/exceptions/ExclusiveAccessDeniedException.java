package com.taldetec.ionreporter.mgc.services.exceptions;

/**
 * Thrown when an exclusive access lock cannot be obtained.
 */
public class ExclusiveAccessDeniedException extends ServiceException {
}
