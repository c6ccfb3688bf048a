/*
 * An activity that only runs the base onCreate and sets no content view of its own.
 */
package com.telvinor.wnjl;

import android.app.Activity;
import android.os.Bundle;

public class TestStart extends Activity {

	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
