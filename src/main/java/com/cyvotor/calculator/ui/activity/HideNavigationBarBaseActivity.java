/*
 * Abstract BaseActivity subtype with no members; MainActivity extends it.
 */
package com.cyvotor.calculator.ui.activity;

public abstract class HideNavigationBarBaseActivity extends BaseActivity {
}
