package com.taldetec.ionreporter.services.aop;

/**
 * Aspect Oriented programming annotation to log time taken by an execution
 * 
 *
 */
public @interface LogExecutionTime {

}
