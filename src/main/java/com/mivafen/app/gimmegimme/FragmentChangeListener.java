/*
 * Declares one callback, onCentered, which takes no arguments and returns nothing.
 */
package com.mivafen.app.gimmegimme;

public interface FragmentChangeListener {
    public void onCentered();

}
