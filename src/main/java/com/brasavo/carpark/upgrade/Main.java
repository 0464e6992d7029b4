/*
 * Runs an upgrade from a file named by the first argument under the local upgrade/download
 * directory: with "noApp" as second argument it updates headlessly and prints the result,
 * otherwise a Swing window task runs it on the event dispatch thread.
 */
package com.brasavo.carpark.upgrade;

import java.io.File;

import javax.swing.SwingUtilities;

public class Main {
	
	public static void main(String[] args) {
		if(args == null || args.length == 0) {
			System.out.println("Missing parameter");
			return;
		}
		final String fileName = args[0];
		boolean runasmain = false;
		if(args.length > 1) {
			// Any second argument other than "noApp" keeps the window mode.
			runasmain = "noApp".equals(args[1]);
		}
		final File upgradeFile = new File(FileUtil.findLocalDir(), "upgrade/download/"+fileName);
		if(runasmain) {
			UpdateService.doUpdate(upgradeFile, new UpdateCallback() {
				@Override
				public void setProcessValue(int v) {
				}
				
				@Override
				public void pushMessage(String msg) {
				}
				
				@Override
				public void finish(boolean success) {
					if(success) {
						System.out.println("upgrade_success_resart_carpark");
					}else {
						System.out.println("Upgrade failed!");
					}
					// Waits two seconds, then ends the JVM on success or failure.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {}
					System.exit(0);
				}
			});
		}else {
			SwingUtilities.invokeLater(new UpgradeWindowTask(upgradeFile));
		}
		
		
	}
	
	

}
