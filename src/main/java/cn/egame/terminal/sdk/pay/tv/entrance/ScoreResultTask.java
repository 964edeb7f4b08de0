/*
 * Delivers a score result to the task's listener on the UI thread: 0 calls onSuccess, and any
 * other code goes to onFailed.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

final class ScoreResultTask implements Runnable {
	private ScoreSubmitTask task;
	private int resultCode;

	ScoreResultTask(ScoreSubmitTask task, int resultCode) {
		this.task = task;
		this.resultCode = resultCode;
	}

	@Override
	public final void run() {
			if (resultCode == 0) {
				task.listener.onSuccess();
			} else {
				task.listener.onFailed(resultCode);
			}
	}
}
