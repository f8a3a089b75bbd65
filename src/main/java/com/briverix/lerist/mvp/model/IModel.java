/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.briverix.lerist.mvp.model;

public interface IModel
{
}
