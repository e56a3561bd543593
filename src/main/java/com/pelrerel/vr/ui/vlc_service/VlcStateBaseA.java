/*
 * Declares an empty abstract base class that has no members or behavior.
 */
package com.pelrerel.vr.ui.vlc_service;

public abstract class VlcStateBaseA {}
