/*
 * Application subclass that keeps one int field, frag, written through setFrag.
 */
package com.lorvimex.lorvimex;

import android.app.Application;

public class GlobalClass extends Application {
    int frag;

    public void setFrag(int frag) {
        this.frag = frag;
    }
}
