/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.pelrerel.vr.common;

public abstract class AbstractVideoCache {
}
