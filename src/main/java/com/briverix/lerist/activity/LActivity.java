package com.briverix.lerist.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity基类
 */
public class LActivity extends AppCompatActivity
{
    /**
     * This activity as a Context for subclasses, set at the start of onCreate.
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        context = this;
        super.onCreate(savedInstanceState);
    }
}
