package com.cf.driverstudent.util.exception;

/**
 * Unchecked, so callers need not declare it when reporting absent data.
 */
public class NullDataException extends RuntimeException {

    /**
     * Creates a new instance of <code>NullDataException</code> whose message
     * names the missing data.
     */
    public NullDataException(String dataName) {
        super(dataName + " is null");
    }
}
