/*
 * Declares a data type that has no fields, constructors or methods.
 */
package com.lorsalix.android.queeryme.data;

public class Giveaway {
}
