/*
 * Declares no members; behaves exactly as BaseMomentsActivity does.
 */
package com.draroza.zenfolio.moments.app.activity;

public class ActionBarOverlayActivity extends BaseMomentsActivity {
}
