package com.briverix.lerist.interfaces;

/**
 * Callback interface for scrolling events of scrollView
 *
 */
public interface LOnScrollListener
{

    /**
     * when scroll view scrolling down
     * call this method
     *
     * @param distance how far scrollView scrolled down
     */
    void scrollDown(float distance);

    /**
     * when scroll view scrolling up
     * call this method
     *
     * @param distance how far scrollView scrolled up
     */
    void scrollUp(float distance);

    /**
     * when scroll view at the top
     * call this method
     */
    void atTop();

    /**
     * when scroll view at the bottom
     * call this method
     */
    void atBottom();
}
