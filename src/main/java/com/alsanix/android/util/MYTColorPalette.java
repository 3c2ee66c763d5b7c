/*
 * Reads nine palette colour resources once, in the constructor, through ContextCompat for the
 * given context, and keeps them as final ints that the getters return. The two button colours have
 * no getters of their own; getButtonStyle wraps them in a state list so a view changes colour
 * while pressed. A change to the colour resources after construction is only seen by a new
 * palette.
 */
package com.alsanix.android.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.alsanix.android.R;

/**
 * The app's colours, read from the palette_* colour resources.
 */
public class MYTColorPalette {

    private final int mBackgroundColor;
    private final int mTextColor;
    private final int mDividerColor;
    private final int mSecondaryColor;
    private final int mTitleBarColor;
    private final int mDeleteButtonColor;
    private final int mLinkColor;
    private final int mButtonColor;
    private final int mButtonPressedColor;

    /**
     * The context is used only here and no reference to it is kept, since the fields hold the
     * resolved colours.
     */
    public MYTColorPalette(final Context context) {
        mBackgroundColor = ContextCompat.getColor(context, R.color.palette_background);
        mTextColor = ContextCompat.getColor(context, R.color.palette_text);
        mDividerColor = ContextCompat.getColor(context, R.color.palette_divider);
        mSecondaryColor = ContextCompat.getColor(context, R.color.palette_secondary);
        mTitleBarColor = ContextCompat.getColor(context, R.color.palette_title_bar);
        mDeleteButtonColor = ContextCompat.getColor(context, R.color.palette_delete_button);
        mLinkColor = ContextCompat.getColor(context, R.color.palette_link);
        mButtonColor = ContextCompat.getColor(context, R.color.palette_button);
        mButtonPressedColor = ContextCompat.getColor(context, R.color.palette_button_pressed);
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    public int getTitleBarColor() {
        return mTitleBarColor;
    }

    public int getDeleteButtonColor() {
        return mDeleteButtonColor;
    }

    public int getLinkColor() {
        return mLinkColor;
    }

    /**
     * A new drawable each call (a drawable holds the state of one view): pressed vs normal colour.
     */
    public StateListDrawable getButtonStyle() {
        final StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed entry must be added first or it would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mButtonPressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(mButtonColor));
        return drawable;
    }
}
