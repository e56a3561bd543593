/*
 * Empty binding-id holder class that declares no members at all.
 */
package com.pelrerel.vr;

public class BR {
}
