package com.other;

/**
 * A stored object could not be read or written. Unchecked: the pages let it reach their own
 * error handling.
 */
public class SelroriaDataAccessException extends RuntimeException
{
    public SelroriaDataAccessException(String message)
    {
        super(message);
    }
}
