/*
 * Empty abstract base type that declares no members.
 */
package com.pelrerel.vr.customview.reveal;

public abstract class RevealListenerBase {
}
