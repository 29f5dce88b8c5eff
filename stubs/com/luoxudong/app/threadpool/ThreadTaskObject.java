// Stand-in for the luoxudong thread pool task (com.luoxudong.app.threadpool.ThreadTaskObject), which no
// registry serves: start() runs run() on a worker thread of a shared pool.
package com.luoxudong.app.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadTaskObject implements Runnable {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public void start() {
		POOL.execute(this);
	}
}
