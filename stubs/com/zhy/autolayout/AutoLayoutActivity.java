/*
 * Stand-in for com.zhy.autolayout's AutoLayoutActivity, a library that no registry serves: the
 * base activity of a screen whose views are scaled with AutoUtils.auto. Only what this app uses.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
