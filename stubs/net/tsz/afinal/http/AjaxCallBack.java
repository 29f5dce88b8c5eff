// Stand-in for afinal's request callback (net.tsz.afinal.http.AjaxCallBack). Every method is called on
// the main looper; the defaults do nothing.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/**
	 * @param count   total size in bytes (-1 while unknown)
	 * @param current bytes in the target so far
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo the HTTP status for an HTTP error, otherwise 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
