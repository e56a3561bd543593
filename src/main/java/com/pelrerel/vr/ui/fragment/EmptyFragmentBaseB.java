package com.pelrerel.vr.ui.fragment;

/**
 * Abstract with no members. It cannot be instantiated and adds nothing.
 */
public abstract class EmptyFragmentBaseB  {

}
