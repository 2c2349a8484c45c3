/*
 * Animates each row's translationX from the parent's width down to 0, so each row starts just
 * beyond the list's right edge; on a 720-pixel-wide list it slides in from 720.
 */
package ixvitia.daba.listviewanimations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Rows swing in from the right edge of the list as they first appear.
 */
public class SwingRightInAnimationAdapter extends AnimationAdapter {

    private static final String TRANSLATION_X = "translationX";

    public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, TRANSLATION_X, parent.getWidth(), 0)};
    }
}
