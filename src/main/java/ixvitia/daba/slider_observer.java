/*
 * A single shared Observable that passes a value to its observers; updateValue calls setChanged
 * first, because notifyObservers skips delivery unless the object is marked changed.
 */
package ixvitia.daba;

import java.util.Observable;

public class slider_observer extends Observable {

    public static slider_observer instance = new slider_observer();

    private slider_observer() {

    }

    public static slider_observer getInstance() {
        return instance;
    }

    public void updateValue(Object data) {
        try
        {
            synchronized (this)
            {
                setChanged();
                notifyObservers(data);
            }
        }
        catch (Exception e)
        {

        }
    }
}
