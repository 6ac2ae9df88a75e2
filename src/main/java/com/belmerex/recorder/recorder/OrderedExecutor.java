/*
 * Runs submitted tasks one after another on an underlying executor, keeping submission order even
 * when that executor is a thread pool. A busy flag and a queue share one lock: execute hands a
 * task straight to the executor when idle and otherwise queues it. Each finished task takes the
 * next queued one and submits it, clearing busy only when the queue is empty. Tasks arriving while
 * the queue is over its size limit are dropped.
 */
package com.belmerex.recorder.recorder;

import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class OrderedExecutor implements Executor {
    /**
     * One cached thread pool shared by every instance built with a null executor; the recheck
     * inside the synchronized block keeps two constructors from creating two pools.
     */
    private static Executor defaultExecutor = null;
    private ReentrantLock lock = new ReentrantLock();
    private Executor executor;
    private final Queue<OrderedTask> taskQueuence;
    private volatile boolean busy = false;
    private int maxQuenceSize;
    private String logTag = "";
    
    public OrderedExecutor(Executor executor) {
        this(executor, Integer.MAX_VALUE);
    }
	
    public OrderedExecutor(Executor executor,int queuenceSize) {
        this.executor = executor;
        if (executor == null) {
            if (defaultExecutor == null ) {
            	synchronized (OrderedExecutor.class) {
            		if(defaultExecutor==null){
            			defaultExecutor = Executors.newCachedThreadPool();
            		}
				}
            }
            this.executor = defaultExecutor;
        }
        this.taskQueuence = new ConcurrentLinkedQueue<OrderedTask>();
		this.maxQuenceSize = queuenceSize;
    }
    
    public void setLogTag(String tag){
    	if(tag!=null){
    		this.logTag = tag;
    	}
    }
    
    @Override
    public void execute(Runnable task) {
    	lock.lock(); 
		try {  
			// The test is strictly greater, so with a limit of 10 a task is still queued at size
			// 10, letting the queue reach 11 before the next one is dropped.
			if(taskQueuence.size()>this.maxQuenceSize)
			{
				Log.i(logTag,"reach max size, drop task");
				return;
			}
			
	        if (busy) {
	            taskQueuence.offer(new OrderedTask(task));
	        } else {
	            busy = true;
	            executor.execute(new OrderedTask(task));
	        }
		} 
		finally { 
			lock.unlock(); 
		  
		} 
    }
    
    public int getPendingTask(){
    	return this.taskQueuence.size();
    }
    
    public void destroy(){
    	this.clear();
    }
    
    /**
     * Discards only queued tasks; a running task finishes, finds the queue empty and resets busy.
     */
    public void clear(){
    	this.taskQueuence.clear();
    }
    
    class OrderedTask implements Runnable {
        private Runnable task;

        public OrderedTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
        	// Exceptions are caught so the hand-off below still runs; without it busy would stay
        	// true and queued tasks would never start.
        	try {
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	lock.lock(); 
    		try {  
    			OrderedTask nextTask = taskQueuence.poll();
    			if (nextTask != null) {
	        		executor.execute(nextTask);
	            } else {
	                busy = false;
	            }
    		} 
    		finally { 
    		      lock.unlock(); 
    		  
    		} 
        }

    }
}
