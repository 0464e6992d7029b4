package com.brasavo.carpark.upgrade;

import java.io.File;

/**
 * Runs on the event thread: shows the progress dialog while the upgrade runs on a thread of its own.
 */
public class UpgradeWindowTask implements Runnable {
	
	private final File upgradeFile;
	
	public UpgradeWindowTask(File upgradeFile) {
		this.upgradeFile = upgradeFile;
	}
	
	@Override
	public void run() {
		final WaitDialog dialog = WaitDialog.createDialog(null, null);
		// the dialog is modal, so the upgrade starts before it is shown
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateService.doUpdate(upgradeFile, dialog);
			}
		}).start();
		dialog.showDisplay();
	}

}
