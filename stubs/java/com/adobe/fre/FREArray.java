package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREArray, an ActionScript Array. The runtime side builds one
 * with newArray and setObjectAt.
 */
public class FREArray extends FREObject {
    private final FREObject[] elements;

    private FREArray(int numElements) {
        super(null);
        elements = new FREObject[numElements];
    }

    public static FREArray newArray(int numElements) {
        return new FREArray(numElements);
    }

    public long getLength() {
        return elements.length;
    }

    public FREObject getObjectAt(long index) {
        return elements[(int) index];
    }

    public void setObjectAt(long index, FREObject value) {
        elements[(int) index] = value;
    }
}
