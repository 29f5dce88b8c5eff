// Stand-in for afinal's running request (net.tsz.afinal.http.HttpHandler): one download on its own
// thread over Apache httpclient 4.5; stop() aborts it and no callback follows.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpHandler<T> {

	/** Least time between two onLoading calls. */
	private static final long PROGRESS_INTERVAL = 1000;

	private final HttpClient client;
	private final String url;
	private final String target;
	private final boolean isResume;
	private final AjaxCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean stopped = false;
	private volatile HttpGet request;

	public HttpHandler(HttpClient client, String url, String target, boolean isResume, AjaxCallBack<T> callBack) {
		this.client = client;
		this.url = url;
		this.target = target;
		this.isResume = isResume;
		this.callBack = callBack;
	}

	/** Reports onStart and begins the download. */
	public void start() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, "afinal-download").start();
	}

	/** Aborts the download; the partial file stays for a later resume. */
	public void stop() {
		stopped = true;
		HttpGet r = request;
		if (r != null) {
			r.abort();
		}
	}

	@SuppressWarnings("unchecked")
	private void download() {
		final File file = new File(target);
		try {
			long existing = isResume && file.isFile() ? file.length() : 0;
			HttpGet get = new HttpGet(url);
			if (existing > 0) {
				get.setHeader("Range", "bytes=" + existing + "-");
			}
			request = get;
			if (stopped) {
				return;
			}
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// On a resumed download afinal reports 416 through onFailure, noting the file may be
			// complete; this stub calls onSuccess instead.
			if (status == 416 && existing > 0) {
				// the target is already complete
				EntityUtils.consume(entity);
				deliverSuccess((T) file);
				return;
			}
			if (status >= 300) {
				EntityUtils.consume(entity);
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			boolean append = existing > 0 && status == 206;
			long current = append ? existing : 0;
			long length = entity == null ? 0 : entity.getContentLength();
			long total = length < 0 ? -1 : current + length;
			if (entity != null) {
				InputStream in = entity.getContent();
				OutputStream out = new FileOutputStream(file, append);
				try {
					byte[] buffer = new byte[8192];
					long lastReport = 0;
					int n;
					while (!stopped && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL) {
							lastReport = now;
							deliverLoading(total, current);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			}
			if (stopped) {
				return;
			}
			deliverLoading(total < 0 ? current : total, current);
			deliverSuccess((T) file);
		} catch (final Throwable e) {
			final int errorNo = e instanceof HttpResponseException ? ((HttpResponseException) e).getStatusCode() : 0;
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(e, errorNo, e.getMessage());
				}
			});
		}
	}

	private void deliverLoading(final long count, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private void deliverSuccess(final T t) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(t);
			}
		});
	}

	/** Runs r on the main looper unless the download was stopped. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}
}
