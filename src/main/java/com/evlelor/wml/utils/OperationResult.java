package com.evlelor.wml.utils;

/**
 * Outcome of a service operation, as a result code set by the operation.
 */
public class OperationResult {
	/**
	 * Set by the operation and read by its caller; 0 until set.
	 */
	public int resultInt;
}
