/*
 * Runs the upgrade without a window. Before each test, user.home and user.dir point at fresh
 * temporary folders, so the local and home folders resolve inside them. UpdateService.doUpdate
 * then reports to a callback that only records its progress values, messages and results in lists.
 * The tests cover a good package, a missing package, and Main run without arguments.
 */
package com.brasavo.carpark.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleUpgradeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File local;
	private File home;
	private final List<Integer> values = new ArrayList<Integer>();
	private final List<String> messages = new ArrayList<String>();
	private final List<Boolean> results = new ArrayList<Boolean>();

	private final UpdateCallback callback = new UpdateCallback() {
		@Override
		public void setProcessValue(int v) {
			values.add(v);
		}

		@Override
		public void pushMessage(String msg) {
			messages.add(msg);
		}

		@Override
		public void finish(boolean success) {
			results.add(success);
		}
	};

	@Before
	public void pointFolders() throws Exception {
		// Both finders read these properties on each call, so they must be set first; the values
		// stay set for later tests in the same JVM.
		System.setProperty("user.home", tmp.newFolder("user").getAbsolutePath());
		System.setProperty("user.dir", tmp.newFolder("home").getAbsolutePath());
		local = FileUtil.findLocalDir();
		home = FileUtil.findHomeDir();
	}

	@Test
	public void upgradeCopiesUpdateFilesAndClearsCache() throws Exception {
		File download = new File(local, "upgrade/download");
		download.mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(download, "p.zip")));
		// Every entry sits under update/ and its content names it, so the checks can tell new
		// files from old. The test expects the prefix to be dropped, and version.properties and
		// upgrade.jar to stay out of home.
		String[] names = { "update/readme.txt", "update/lib/sub/a.jar", "update/version.properties", "update/upgrade.jar" };
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(("new " + name).getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		// An old readme proves that the upgrade replaces files that already exist.
		Files.write(new File(home, "readme.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// A cached bundle under runtime/osgi, which the upgrade is expected to delete from
		// org.eclipse.osgi down.
		File cache = new File(local, "runtime/osgi/org.eclipse.osgi/bundles");
		cache.mkdirs();
		Files.write(new File(cache, "b.jar").toPath(), "x".getBytes(StandardCharsets.UTF_8));

		UpdateService.doUpdate(new File(download, "p.zip"), callback);

		assertEquals("new update/readme.txt", new String(Files.readAllBytes(new File(home, "readme.txt").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(home, "lib/sub/a.jar").isFile());
		assertFalse(new File(home, "version.properties").exists());
		assertFalse(new File(home, "upgrade.jar").exists());
		assertFalse(new File(local, "runtime/osgi/org.eclipse.osgi").exists());
		// The temp folder must exist after the run but be left empty.
		assertEquals(0, new File(local, "upgrade/temp").list().length);
		// Progress must end at 100, and finish must be called exactly once, with true.
		assertEquals(Integer.valueOf(100), values.get(values.size() - 1));
		assertEquals("[true]", results.toString());
	}

	@Test
	public void missingPackageFails() {
		// The package does not exist, so exactly one false result is expected, with a last message
		// that begins "Upgrade failed!".
		UpdateService.doUpdate(new File(local, "upgrade/download/none.zip"), callback);

		assertEquals("[false]", results.toString());
		assertTrue(messages.get(messages.size() - 1).startsWith("Upgrade failed!"));
	}

	@Test
	public void mainWithoutArgumentAsksForIt() {
		// System.out is captured and then restored in finally, so later tests print normally even
		// if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			Main.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Missing parameter", buffer.toString().trim());
	}
}
