package com.brivirel.incalib;

/**
 * What an OnFragmentInteractionListenerBase hands its fragments as the current object.
 */
public interface CurrentBase {
}
