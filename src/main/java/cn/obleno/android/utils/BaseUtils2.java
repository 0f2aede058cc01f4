/*
 * Declares an empty abstract class with no members or methods.
 */
package cn.obleno.android.utils;

public abstract class BaseUtils2 {
}
