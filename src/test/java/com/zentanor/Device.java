package com.zentanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What a kiosk device holds for the app: settings.json on storage, APKs, the API server, su/pm. */
public final class Device {

	public static final String ANDROID_ID = "a1b2c3d4";
	/** The settings.json a kiosk holds: the vendor host, its client and its FMT code. */
	public static final String SETTINGS = "{\"client_code\":\"C42\",\"host\":\"http://my.example\",\"fmt_code\":\"FMT7\",\"api_path\":\"api\"}";
	public static final File SERVER_FOLDER = new File("target/api-apks").getAbsoluteFile();
	public static final File PM_LOG = new File("target/pm.log").getAbsoluteFile();

	private Device() {
	}

	/** Runs the API stand-in of stubs/ on the port the app's API_APK_VERSION names, for a test class. */
	public static ExternalResource apiServer() {
		return new ExternalResource() {
			Process server;

			@Override
			protected void before() throws IOException {
				SERVER_FOLDER.mkdirs();
				String java = System.getProperty("java.home") + "/bin/java";
				server = new ProcessBuilder(java, "stubs/ApiServer.java", SERVER_FOLDER.getPath()).redirectErrorStream(true).start();
				new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
			}

			@Override
			protected void after() {
				try {
					server.destroyForcibly().waitFor();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
	}

	/** Builds a real APK with aapt into the server's folder, as the vendor publishes it. */
	public static File publishApk(String fileName, String packageName, String versionName) throws Exception {
		File work = Files.createTempDirectory("apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		write(manifest, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ packageName + "\" android:versionCode=\"1\" android:versionName=\"" + versionName + "\"><application/></manifest>");
		for (File old : SERVER_FOLDER.listFiles()) {
			old.delete();
		}
		File apk = new File(SERVER_FOLDER, fileName);
		Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed");
		}
		return apk;
	}

	/** Writes FMTv3/settings.json on the device's storage and gives back that folder. */
	public static File writeSettings(String json) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), "FMTv3");
		folder.mkdirs();
		write(new File(folder, "settings.json"), json);
		return folder;
	}

	public static File copyToUsb(File apk, File folder) throws IOException {
		File copy = new File(folder, apk.getName());
		Files.copy(apk.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String pmLog() throws IOException {
		return PM_LOG.exists() ? new String(Files.readAllBytes(PM_LOG.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Sets the Android id every device has and clears the pm stand-in's record. */
	public static PausedExecutorService prepare() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		PM_LOG.delete();
		new File(PM_LOG.getPath() + ".installed").delete();
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return executor;
	}

	/** Lets AsyncTasks run their background part and then their main-thread part. */
	public static void runTasks(PausedExecutorService executor) {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			executor.runAll();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The package as the device knows it once installed: version and launcher activity. */
	public static void installed(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);
	}
}
