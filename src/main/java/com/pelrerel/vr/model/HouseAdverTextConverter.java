/*
 * Declares a class whose body has no fields or methods.
 */
package com.pelrerel.vr.model;

public class HouseAdverTextConverter {
}
