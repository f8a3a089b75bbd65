/*
 * Declares an empty public class with no fields or methods.
 */
package com.briverix.robotclient.widget;

public class FloatCallButton{
}
