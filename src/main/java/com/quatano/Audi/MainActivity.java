/*
 * Configures the shared web-app activity for this package and then hands over to the base class.
 * onCreate installs a process-wide crash handler that shows a blocking error dialog. It then picks
 * the server URL from the device kind and the package-name suffix, and only after that calls
 * initializeApp, which loads that URL and passes it to checkServer. checkServer probes the URL
 * asynchronously with OkHttp and, on a network failure, shows a dialog that closes the app.
 */
package com.quatano.Audi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.quatano.common.android.MekBaseActivity;
import com.quatano.common.android.managers.ClientManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends MekBaseActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread that has none of its own, so an uncaught
		// exception on any such thread ends in the error dialog instead of the system crash flow.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// The dialog is posted to the UI thread from a new thread. When the crashing
				// thread is the UI thread itself, its message loop has ended, so it is run again
				// to show the dialog.
				new Thread() {
					@Override
					public void run() {
						runOnUiThread(()-> {
							try {
								String dialogMsg = getString(R.string.appError);
								String dialogButtonText = getString(R.string.alertDialogOk);
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								// The dialog cannot be cancelled, so this button is its only way
								// out, and it ends the process.
								builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(dialogButtonText, (d, i) -> {
									System.exit(0);
								});
								AlertDialog alert = builder.create();
								alert.show();
							} catch (Exception ex) {
								// If the dialog itself cannot be built, the error is logged and
								// the process exits at once, so the app never stays up without a
								// way out.
								Log.e(TAG, String.format("onServiceException ERROR %s", ex.getMessage()));
									System.exit(0);
							}
						});
					}

				}.start();
				if (Looper.myLooper() == Looper.getMainLooper()) {
					Looper.loop();
				}
			}
		});
		// This flag and the server URL must both be set before initializeApp, which reads them to
		// decide on the loading image, load the web view and call checkServer.
		super.useLoadingImage(false);
		String packageName = this.getPackageName();
		if(ClientManager.isAmazonDevice()) {
			useFireTVConfiguration(packageName);
		}
		else {
			useAndroidTVConfiguration(packageName);
		}
		super.initializeApp();
		// The name is looked up by resource name in the running package, so each package supplies
		// its own label.
		ClientManager.setApplicationName(getString(getResources().getIdentifier("@string/app_name", null, packageName)));
		ClientManager.setPackageName(packageName);
		ClientManager.setStartBitrate(3983000);
	}

	private void useFireTVConfiguration(String packageName) {
		writeLog(Log.INFO, TAG, packageName);
		// A fixed locale keeps the lowercasing independent of the device locale; for example
		// "com.quatano.Audi.Local" ends with ".local" and gets the fixed local-network page
		// instead of the configured resource URL.
		if(packageName.toLowerCase(Locale.GERMAN).endsWith(".local")) {
			setServerUrl("http://192.168.2.21:277/index_1080p.FireTV.html");
		}
		else {
			setServerUrl(getResources().getString(R.string.url_firetv));
		}
	}

	private void useAndroidTVConfiguration(String packageName) {
		writeLog(Log.INFO, TAG, packageName);
		if(packageName.toLowerCase(Locale.GERMAN).endsWith(".local")) {
			setServerUrl("http://192.168.1.140:277/index_1080p.AndroidTV.html");
		}
		else {
			setServerUrl(getResources().getString(R.string.url_androidtv));
		}
	}

	/* (non-Javadoc)
 * @see com.quatano.common.android.MekBaseActivity#checkServer(java.lang.String)
 */
@Override
	public void checkServer(String url) {
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // the dialog is posted with runOnUiThread.
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                	runOnUiThread(()-> {
						String dialogMsg = getString(R.string.serviceNotAvailable);
						String dialogButtonText = getString(R.string.alertDialogOk);
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(dialogButtonText, (d, i) -> {
							System.exit(0);
						});
						AlertDialog alert = builder.create();
						alert.show();
					});
                }

                // Any HTTP response, whatever its status code, counts as reachable; only transport
                // failures reach onFailure.
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
        } catch (Exception ex) {
            // Only setup errors land here, for example an empty or non-http URL rejected by
            // Request.Builder.url, and they end the process without a dialog.
            Log.e(TAG, String.format("Error by calling URL %s: %s", url, Log.getStackTraceString(ex)));
            System.exit(0);
        }
    }
}
