/*
 * Runnable whose only action is closing the alert screen's progress dialog.
 */
package cn.selnorex.pedometer.activity;

class AlertActivityRunner implements Runnable {
	final AlertActivity activity;
	
	AlertActivityRunner(AlertActivity alertActivity) {
		super();
		this.activity = alertActivity;
	}

	public void run() {
		activity.CloseProgressDiag();
	}
}
