/*
 * Lets a fragment ask its host for a current T object and a Context.
 */
package com.brivirel.incalib;

import android.content.Context;

public interface OnFragmentInteractionListenerBase<T extends CurrentBase> {
    T getCurrent();
    Context getContext();
}
