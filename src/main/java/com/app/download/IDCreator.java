/*
 * Hands out ids 1, 2, 3 and so on; the method is synchronized, so two callers on the same instance
 * never get the same value.
 */
package com.app.download;

/**
 * 生成下载任务 id（从 1 递增）。
 */
public class IDCreator {
	private int id;

	public synchronized int createId() {
		return ++id;
	}
}
