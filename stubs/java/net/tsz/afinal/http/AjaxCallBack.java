/*
 * Stand-in for the outside afinal library's request callback, written from the app's callers
 * (ExecuteOnUIResponse, DownloadUpdateService). FinalHttp calls every method on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	/** Whether onLoading is called during a download, and at most once per rate milliseconds. */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	public void onStart() {
	}

	/** count is the total length (-1 when the server gives none), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came; strMsg the reply body or the error text. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
