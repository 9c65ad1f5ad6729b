/*
 * Starts SDTActivity on creation and finishes itself at once, so Back from there never returns to
 * this screen.
 */
package in.elnevik.speed.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.elnevik.speed.calculator.activity.SDTActivity;

public class Activity_Calculator extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SDTActivity.class));
		finish();
	}
}
