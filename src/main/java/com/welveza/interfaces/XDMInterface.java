/*
 * Declares an empty interface; implementing it adds no constants or methods.
 */
package com.welveza.interfaces;

public interface XDMInterface {
}
