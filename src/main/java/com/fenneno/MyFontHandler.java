package com.fenneno;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * This class contains functions to apply the user selected font size to views.
 *
 */
public class MyFontHandler {

    /**
     * Read once, when the class is first loaded, so GoggagaActivity.me must already be set by
     * then. Later changes have to be written here directly, as MyPrefActivity does.
     */
    public static int fontSize = MyPref.getFontValue(GoggagaActivity.me);

    /**
     * Sets the text size of all TextViews, Buttons and EditTexts in the View. Note that if a view does not have a direct or indirect parent ViewGroup, then it can not be handled.
     *
     * @param viewTree the root view, whose descendants' text size should be set
     */
    public static void setTextSizeForViewGroup(ViewGroup viewTree) {

        for (int i = 0; i < viewTree.getChildCount(); i++) {
            // Nested groups are recursed into. A group's own text is never resized, only its leaf
            // children.
            if (viewTree.getChildAt(i) instanceof ViewGroup) {
                setTextSizeForViewGroup((ViewGroup) viewTree.getChildAt(i));
            } else if (viewTree.getChildAt(i) instanceof Button) {
                ((Button) viewTree.getChildAt(i)).setTextSize(fontSize);
            } else if (viewTree.getChildAt(i) instanceof TextView) {
                ((TextView) viewTree.getChildAt(i)).setTextSize(fontSize);
            } else if (viewTree.getChildAt(i) instanceof EditText) {
                ((EditText) viewTree.getChildAt(i)).setTextSize(fontSize);
            }
        }
    }

}
