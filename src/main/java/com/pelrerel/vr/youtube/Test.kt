/*
 * Declares an empty class Test with no members or behavior.
 */
package com.pelrerel.vr.youtube

class Test {
}
