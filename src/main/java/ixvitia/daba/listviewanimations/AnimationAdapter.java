/*
 * Shared base for this package's animation adapters; it only passes the wrapped adapter to the
 * library's base class.
 */
package ixvitia.daba.listviewanimations;

import android.widget.BaseAdapter;

/**
 * Base of the list animation adapters. It wraps a BaseAdapter and passes getItem, getCount and
 * getItemId through to it, so rows read from the ListView are the wrapped adapter's items.
 * setAbsListView must be called before the adapter is set on the list.
 */
public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.appearance.AnimationAdapter {

    /**
     * Subclasses supply the animators for each row.
     */
    protected AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
