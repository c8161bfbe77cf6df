/*
 * Single-method listener interface through which a Boolean outcome is reported.
 */
package com.fenneno;

public interface Callback {

    public void onUpdate(Boolean aResult);

}
