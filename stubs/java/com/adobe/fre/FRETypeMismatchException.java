package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's exception for an FREObject read as a type it does not hold.
 */
public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
