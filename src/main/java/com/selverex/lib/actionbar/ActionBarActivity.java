package com.selverex.lib.actionbar;

import android.app.Activity;

/**
 * Base activity of the calendar, rota and app wall screens. The platform action bar of the theme
 * serves them, so it adds nothing to Activity.
 */
public class ActionBarActivity extends Activity {
}
