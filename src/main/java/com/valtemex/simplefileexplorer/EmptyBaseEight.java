/*
 * Declares an abstract class whose body declares no fields or methods.
 */
package com.valtemex.simplefileexplorer;

public abstract class EmptyBaseEight {
}
