/*
 * Declares the public class TProper with no fields or methods.
 */
package com.fenridor.basic;

public class TProper {

}
