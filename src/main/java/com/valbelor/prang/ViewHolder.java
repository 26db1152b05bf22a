/*
 * Declares an empty class with no fields or methods.
 */
package com.valbelor.prang;

public class ViewHolder  {
}
