package com.pelrerel.vr.common;

import java.util.LinkedList;

public class MThreadManager {
    String name;
	public MThreadManager(String tname) {
		this.name = tname;
	}

	LinkedList<Runnable> taskQueue = new LinkedList<>();
	boolean stopped = true;

	Runnable currentTask = null;
	Object lock = new Object();

	private Thread workerThread = new Thread() {

		@Override
		public void run() {
			while (!stopped) {
				// 큐로부터 태스크를 가져온다.
				synchronized (taskQueue) {
					currentTask = taskQueue.poll();
				}
				// 태스크가 대기중이면 이를 수행한다.
				if (currentTask != null) {
					currentTask.run();
					// 태스크 수행이 완료되면 currentTask를 해제한다.
					synchronized (taskQueue) {
						currentTask = null;
					}
				} else {
					// 태스크가 없을 경우 새로운 태스크가 들어올때까지 대기한다.
					try {
						synchronized (taskQueue) {
							taskQueue.wait();
						}
					} catch (InterruptedException e) {
					}

				}
			}
		}
	};

}
