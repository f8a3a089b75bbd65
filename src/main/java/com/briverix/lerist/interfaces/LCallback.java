package com.briverix.lerist.interfaces;

/**
 * Common callback
 */
public interface LCallback
{
    /**
     * @param result the result data
     */
    public void execute(Object result);

}
