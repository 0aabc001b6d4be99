package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject: an ActionScript int, Number, Boolean or String. Each
 * getAs method throws for a value of another type, as the runtime does; an int also reads as a
 * Number.
 */
public class FREObject {
    private final Object value;

    FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException {
        return as(Integer.class);
    }

    public double getAsDouble() throws FRETypeMismatchException {
        return as(Number.class).doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException {
        return as(Boolean.class);
    }

    public String getAsString() throws FRETypeMismatchException {
        return as(String.class);
    }

    private <T> T as(Class<T> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException(value + " is no " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
