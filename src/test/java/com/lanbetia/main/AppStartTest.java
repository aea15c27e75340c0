/*
 * Checks the start path. A first run activates the device once and reaches Register, a location
 * fix is sent to the server, and the start survives a download folder that cannot be made. Two
 * smaller rules are also checked: the size of the telephony snapshot, and how AppDataManager keys
 * message statuses and keeps login records.
 */
package com.lanbetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.app.MainApplication;
import com.app.main.manager.AppTelephonyManager;
import com.lanbetia.data.AppDataManager;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.userregister.Register;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.ServerStub;

/** The app's start, first run, and the rules the start rests on. */
public class AppStartTest extends AppTestBase {

	@Test
	public void firstRunActivatesDeviceOnceAndOpensRegister() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof Splash);
		AppDataManager data = MainApplication.getInstance().getDataMagager();
		// Activation reaches the stub on another thread, so the test waits until the data manager
		// reports the device active. By then exactly one device is registered and one broadcast
		// has been sent.
		waitFor(data::isActive);
		assertEquals(1, ServerStub.deviceCount());
		assertEquals("D1", data.getActive().getDevice_no());
		assertEquals(1, shadowOf(app()).getBroadcastIntents().size());

		// Two seconds of main-looper time let the splash's delayed step run. The splash finishes
		// itself and starts Register.
		advance(2000);
		assertTrue(splash.isFinishing());
		assertTrue(follow(splash) instanceof Register);

		// a second start sends no activation and no second shortcut
		shadowOf(app()).clearBroadcastIntents();
		launch();
		advance(100);
		assertEquals(1, ServerStub.deviceCount());
		assertEquals(0, shadowOf(app()).getBroadcastIntents().size());
	}

	@Test
	public void locationFixReachesServer() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		launch();
		// Six seconds of timers let the location step run. The upload then reaches the stub on
		// another thread, hence the wait. The latitude arrives as the string "31.2".
		advance(6000);
		waitFor(() -> ServerStub.lastLocation() != null);
		assertEquals("31.2", ServerStub.lastLocation().get("latitude"));
	}

	@Test
	public void startGoesOnWhenTheDownloadFolderCannotBeMade() throws Exception {
		Path external = Files.createTempDirectory("sd");
		Files.createFile(external.resolve("download")); // a file where the folder should be
		ShadowEnvironment.setExternalStorageDirectory(external);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The application's onCreate runs again so that it meets the blocked path. Launching
		// afterwards must still yield the splash.
		MainApplication.getInstance().onCreate();
		assertTrue(launch() instanceof Splash);
	}

	@Test
	public void telephonySnapshotHoldsEachValueOnce() {
		assertEquals(9, new AppTelephonyManager(app()).getTmLists().size());
	}

	@Test
	public void messageStatusKeysAndNewestLogin() {
		AppDataManager data = MainApplication.getInstance().getDataMagager();
		// A fresh data manager has no login yet.
		assertNull(data.getLastLogined());
		UserMessagesStatus s = new UserMessagesStatus();
		s.setUid("7");
		s.setStatus("7_daily_recommended20261215");
		data.createMessagesStatus(s);
		// A status lookup matches the whole stored key, so the same uid with another suffix reads
		// false.
		assertTrue(data.getMessagesStatus("7_daily_recommended20261215"));
		assertFalse(data.getMessagesStatus("7_daily_recommended20261216"));
		// Uid "1" is stored twice. The list still holds two rows, so a repeated uid adds no row,
		// and getLastLogined returns "1" as the latest.
		for (String uid : new String[] { "1", "2", "1" }) {
			ModeUserLogined l = new ModeUserLogined();
			l.setUid(uid);
			data.createLogined(l);
		}
		assertEquals("1", data.getLastLogined().getUid());
		assertEquals(2, data.selectLogined().size());
	}
}
