/*
 * Declares an empty public class with no members in the UI package.
 */
package com.obrovia.ui;

public class OnClickListeners {
}
