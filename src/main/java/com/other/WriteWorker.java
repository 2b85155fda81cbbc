package com.other;

/**
 * A thread of the WriteWorkerPool. It runs the job it is given, then the pool's pending jobs
 * until none is left, and tells the pool it is free. The primary worker (0) then waits for its
 * next job; the others end.
 */
public class WriteWorker implements Runnable
{
	public boolean primary;
	private int mId;
	private WriteJob mJob;

	public WriteWorker(int id)
	{
		mId = id;
	}

	public synchronized void addJob(WriteJob job)
	{
		mJob = job;
		notifyAll();
	}

	/** Runs this worker in a daemon thread: pending writes are finished by WriteJob at exit. */
	public void start()
	{
		Thread t = new Thread(this, "WriteWorker-" + mId);
		t.setDaemon(true);
		t.start();
	}

	private synchronized WriteJob takeJob()
	{
		while (mJob == null && primary)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		WriteJob job = mJob;
		mJob = null;
		return job;
	}

	public void run()
	{
		do
		{
			WriteJob job = takeJob();
			if (job == null) return;
			while (job != null)
			{
				job.run();
				WriteWorkerPool pool = WriteWorkerPool.getInstance();
				// Taking the next job and reporting the end are one step, so no job can be left
				// pending between them.
				synchronized (pool)
				{
					job = pool.dequeue();
					if (job == null) pool.workerFinished(mId);
				}
			}
		}
		while (primary);
	}
}
