/*
 * A single shared Observable: updateValue marks it changed and passes the data to every registered
 * observer under the instance lock, dropping any exception an observer throws.
 */
package ixvitia.daba;

import java.util.Observable;

public class ObserverObj extends Observable
{
    private ObserverObj()
    {

    }

    public static ObserverObj instance = new ObserverObj();

    public static ObserverObj getInstance()
    {
        return instance;
    }

    public void updateValue(Object data)
    {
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
