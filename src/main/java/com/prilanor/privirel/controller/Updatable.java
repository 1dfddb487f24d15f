/*
 * Declares a single no-argument update callback.
 */
package com.prilanor.privirel.controller;

public interface Updatable
{
    public void update();
}
