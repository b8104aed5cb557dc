/*
 * Single-method callback whose updateUI takes nothing and returns nothing.
 */
package com.obrovia.api;

public interface TaskListener {
    void updateUI();
}
