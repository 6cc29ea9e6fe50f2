package com.evlelor.wml;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host (run by name: mvn -B test -Dtest=WmlStart). It
 * starts the stand-in server, points the settings at it, launches the manifest's launcher
 * activity inside the app, prints the screen's texts and saves a screenshot as
 * target/wml-start.png. With -Dwml.login=user:password it first logs in from the home screen's
 * login button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmlStart extends WmlTestBase {

	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up from the manifest, so the test follows whichever
		// activity the manifest marks as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Activity home = open((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		String login = System.getProperty("wml.login");
		if (login != null) {
			click(home.findViewById(R.id.loginBtn));
			// The limit of 2 keeps any later colon in the password: "a:b:c" gives name "a" and
			// password "b:c". A value with no colon fails at [1].
			Activity form = follow(home);
			((EditText) form.findViewById(R.id.loginNameET)).setText(login.split(":", 2)[0]);
			((EditText) form.findViewById(R.id.passwordET)).setText(login.split(":", 2)[1]);
			click(form.findViewById(R.id.btnLogOn));
			Intent started = next(form);
			// With no started activity the login form stays the screen. Otherwise the intent is
			// opened as the home screen's class, whatever component it names.
			home = started == null ? form : open(home.getClass(), started);
		}
		View screen = home.getWindow().getDecorView();
		System.out.println("WML is running against the stand-in server on 127.0.0.1:" + server.port());
		System.out.println("Screen " + home.getClass().getSimpleName() + ": " + texts(screen));
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The decor view has its size only after setup() lays it out. NATIVE graphics mode lets
		// draw() give real pixels.
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/wml-start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
