/*
 * Stand-in for the Blu-ray player's BD-J platform class of the same name (a
 * device, not rebuilt here): just what the library calls.
 */
package org.bluray.vfs;

/**
 * The player could not prepare the binding of a BUMF.
 */
public class PreparingFailedException extends Exception
{
	public PreparingFailedException(String message)
	{
		super(message);
	}
}
