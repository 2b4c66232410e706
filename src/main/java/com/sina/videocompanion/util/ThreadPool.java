package com.sina.videocompanion.util;

import java.util.HashMap;
import java.util.LinkedList;

public class ThreadPool {

	static final int THREADCOUNT = 2;
	/**
	 * Pools are keyed by name and never removed, so one key always shares the same two workers.
	 */
	private static HashMap<String, ThreadPool> _instance = new HashMap<String, ThreadPool>();

	public static ThreadPool getInstance(String key) {
		synchronized (ThreadPool.class) {
			ThreadPool client = _instance.get(key);
			if (client == null) {
				client = new ThreadPool(THREADCOUNT);
				_instance.put(key, client);
			}
			return client;
		}
	}

	private final LinkedList<Runnable> _queue;
	private final PoolWorker[] _threads;

	private class PoolWorker extends Thread {
		@Override
		public void run() {
			Runnable r;
			while (true) {
				synchronized (_queue) {
					// Interrupts are ignored, so a worker keeps waiting until a task arrives.
					while (_queue.isEmpty()) {
						try {
							_queue.wait();
						} catch (InterruptedException destroyed) {
						}
					}
					// Tasks are taken in FIFO order; with two workers, at most two run at once.
					r = (Runnable) _queue.removeFirst();
				}
				try {
					// Only RuntimeException is caught here; an Error still ends this worker.
					r.run();
				} catch (RuntimeException e) {
					// Caught so that a failing task does not kill the worker thread
				}
			}
		}
	}

	public ThreadPool(int count) {
		_queue = new LinkedList<Runnable>();
		_threads = new PoolWorker[count];
		// creates the threads
		for (int i = 0; i < _threads.length; i++) {
			_threads[i] = new PoolWorker();
			_threads[i].start();
		}
	}

	// Queue another runnable
	// NOTE: also notify a thread waiting for available runnable
	public void execute(Runnable r) {
		synchronized (_queue) {
			_queue.addLast(r);
			// notifyAll wakes every worker, and those that find the queue empty go back to
			// waiting.
			_queue.notifyAll();// Tell any one waiting for new job to
								// check;
		}
	}

	/**
	 * Drops the queued tasks. The workers are only interrupted, which they ignore, so the pool
	 * keeps serving later tasks (Thread.stop throws on Android and kills the pool on a JVM).
	 */
	public void clear() {
		synchronized (_queue) {
			try {
				for (int i = 0; i < _threads.length; i++) {
					_threads[i].interrupt();
				}
				_queue.clear();
			} catch (Exception e) {
			}
		}
	}

}
