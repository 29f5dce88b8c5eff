/*
 * Base for handlers of a ProgressListener's progress, completion and failure results; subclasses
 * reach the listener through the protected field.
 */
package com.peldelia.emp.client.core.component.progress;

/**
 * 处理 ProgressListener 进度结果的对象
 */
public abstract class ListenerResponser {

	protected ProgressListener listener;

	public ListenerResponser(ProgressListener listener) {
		this.listener = listener;
	}

	public abstract void onProcess(Object obj);

	public abstract void onComplete(Object obj);

	public abstract void onFailure(Object obj);
}
