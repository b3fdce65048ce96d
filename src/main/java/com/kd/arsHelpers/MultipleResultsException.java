package com.kd.arsHelpers;

/**
 * Thrown when a query that expects a single entry matches more than one.
 */
public class MultipleResultsException extends Exception
{
	/**
	 * Keeps only the message text; no cause is attached.
	 */
	public MultipleResultsException(String message)
	{
		super(message);
	}
}
