package air.com.generamobile.kingcraft;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

/**
 * For the tests and the start: the arguments that the AIR runtime hands a function. Integer,
 * Double, Boolean and String become those ActionScript values, and a String[] becomes an FREArray.
 */
public final class AS3Values {
    private AS3Values() {
    }

    public static FREObject[] toFREObjects(Object... values) {
        FREObject[] objects = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Integer) {
                objects[i] = FREObject.newObject((int) v);
            } else if (v instanceof Double) {
                objects[i] = FREObject.newObject((double) v);
            } else if (v instanceof Boolean) {
                objects[i] = FREObject.newObject((boolean) v);
            } else if (v instanceof String[]) {
                String[] items = (String[]) v;
                FREArray array = FREArray.newArray(items.length);
                for (int j = 0; j < items.length; j++) {
                    array.setObjectAt(j, FREObject.newObject(items[j]));
                }
                objects[i] = array;
            } else {
                objects[i] = FREObject.newObject((String) v);
            }
        }
        return objects;
    }
}
