/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvario.utils;

public class PushUtils {

}
