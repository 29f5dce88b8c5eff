package com.peldelia.emp.client.core.activities;

import com.peldelia.emp.client.core.MeltadexBaseActivity;

/**
 * Empty subclass; all behaviour is inherited from MeltadexBaseActivity unchanged.
 */
public class Activity6 extends MeltadexBaseActivity {
}
