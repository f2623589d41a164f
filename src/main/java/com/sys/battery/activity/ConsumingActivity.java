package com.sys.battery.activity;

import com.sys.battery.core.CustomTitleActivity;

/**
 * The consumption tab's screen. HomePageActivity names it for the com.battery.show.consuming
 * action, which nothing sends.
 */
public class ConsumingActivity extends CustomTitleActivity {
}
