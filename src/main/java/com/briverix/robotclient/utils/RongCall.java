/*
 * Declares an empty public class with no fields or methods.
 */
package com.briverix.robotclient.utils;

public class RongCall {}
