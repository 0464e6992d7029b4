/*
 * Checks the windowed upgrade, the choice of look-and-feel, and the layout classes. The first test
 * runs UpgradeWindowTask on the event thread with a package that does not exist. Every 100 ms, for
 * up to 20 seconds, it reads the open windows on the event thread until a showing WaitDialog
 * carries the failure title. It then checks that dialog's first panel and disposes of it. The
 * second test hides Nimbus and expects GTK to be chosen, and the third drives XYLayout and XYPanel
 * directly.
 */
package com.brasavo.carpark.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowUpgradeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void failedUpgradeLeavesDialogToClose() throws Exception {
		// This keeps the local folder that the failed run uses inside the temporary root.
		System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
		SwingUtilities.invokeLater(new UpgradeWindowTask(new File(tmp.getRoot(), "none.zip")));

		final WaitDialog[] found = new WaitDialog[1];
		final String[] title = new String[1];
		long end = System.currentTimeMillis() + 20000;
		// Polling is needed because the dialog is modal and the upgrade runs on its own thread.
		// When the 20000 ms deadline passes, the loop ends and the assertEquals below reports the
		// title it last saw.
		while (!"升级失败!".equals(title[0]) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					for (Window w : Window.getWindows()) {
						if (w instanceof WaitDialog && w.isShowing()) {
							found[0] = (WaitDialog) w;
							title[0] = found[0].getTitle();
						}
					}
				}
			});
		}
		assertEquals("升级失败!", title[0]);
		final WaitDialog dialog = found[0];
		// Swing state is read on the event thread. An assertion error thrown here comes back from
		// invokeAndWait as an InvocationTargetException, and finally still disposes of the modal
		// dialog.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					JPanel panel = (JPanel) dialog.getContentPane().getComponent(0);
					Rectangle inside = new Rectangle(panel.getSize());
					assertEquals(3, panel.getComponentCount());
					for (Component c : panel.getComponents()) {
						// Each child must have a positive width and lie wholly within the panel's
						// own size.
						assertTrue(c.getWidth() > 0 && inside.contains(c.getBounds()));
						if (c instanceof JLabel) {
							assertTrue(((JLabel) c).getText().startsWith("Upgrade failed!"));
						}
						if (c instanceof JButton) {
							assertTrue(c.isEnabled());
						}
					}
				} finally {
					dialog.dispose();
				}
			}
		});
	}

	@Test
	public void fallsBackToGtkWhenNimbusIsNotInstalled() throws Exception {
		LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
		List<LookAndFeelInfo> withoutNimbus = new ArrayList<LookAndFeelInfo>();
		String gtk = null;
		for (LookAndFeelInfo info : installed) {
			if (!"Nimbus".equals(info.getName())) {
				withoutNimbus.add(info);
			}
			if (info.getClassName().endsWith("GTKLookAndFeel")) {
				gtk = info.getClassName();
			}
		}
		// Every entry except Nimbus stays installed, and the full list is restored in finally for
		// other tests.
		UIManager.setInstalledLookAndFeels(withoutNimbus.toArray(new LookAndFeelInfo[0]));
		try {
			WaitDialog.setLookAndFeel(null);
			assertEquals(gtk, UIManager.getLookAndFeel().getClass().getName());
		} finally {
			UIManager.setInstalledLookAndFeels(installed);
		}
	}

	@Test
	public void layoutPlacesChildrenAndPanelTellsBoundsChanges() {
		final List<String> told = new ArrayList<String>();
		XYPanel panel = new XYPanel();
		panel.setLayout(new XYLayout());
		panel.addXywhChangeListener(new XYPanel.XywhChangeListener() {
			@Override
			public void onChange(XYPanel p, XYConstraints newXywh, XYConstraints oldXywh) {
				told.add(newXywh.getWidth() + "x" + newXywh.getHeight() + " from " + oldXywh.getWidth() + "x" + oldXywh.getHeight());
			}
		});
		JLabel child = new JLabel();
		// After doLayout the child must have exactly these bounds.
		panel.add(child, new XYConstraints(5, 6, 70, 20));
		panel.setBounds(0, 0, 200, 100);
		panel.doLayout();
		assertEquals(new Rectangle(5, 6, 70, 20), child.getBounds());

		// Removing the child drops its map entry, so adding it again applies the new constraints.
		panel.remove(child);
		panel.add(child, new XYConstraints(10, 30, 50, 25));
		panel.doLayout();
		assertEquals(new Rectangle(10, 30, 50, 25), child.getBounds());

		// These are the same bounds as before, so no notice is sent; setSize reaches setBounds and
		// gives the second notice, 300x120 from 200x100. The first notice, 200x100 from 0x0, came
		// from the earlier setBounds.
		panel.setBounds(0, 0, 200, 100);
		panel.setSize(300, 120);
		assertEquals("[200x100 from 0x0, 300x120 from 200x100]", told.toString());
	}
}
