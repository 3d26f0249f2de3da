/*
 * Delays and batches object refreshes. update marks the id as in progress, puts its key in the new
 * set and wakes the cumulator thread. After each postpone period that thread queues only the keys
 * held back in the previous round and not touched since, and holds the newly added keys for one
 * more round. Worker threads take keys from the queue, call the Callback's refresh, and then clear
 * the in-progress mark. startService must run before update, because the cumulator thread only
 * exists once the service has started.
 */
package neo.xredsys.presentation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import neo.nursery.AbstractNurseryService;
import neo.util.SimpleQueue;
import neo.xredsys.api.IOAtom;
import neo.xredsys.api.IOHashKey;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class UpdatePresentationObject extends AbstractNurseryService {

   protected final Logger mLogger = Logger.getLogger(getClass());
   private int mPostponeTime = 1000; // default sleep 1000 milliseconds
   /**
    * With more than one thread, keys are still dequeued in order, but the refreshes may finish in
    * any order.
    */
   private int mNumberOfUpdatingThreads = 1; // 1 will make it deterministic, meaning the order if refreshed objects is the same.
   private Set<IOHashKey> mNewObjects;
   private Set<IOHashKey> mObjectsToUpdate;
   private UpdatingThread[] mUpdatingThreads;
   private SimpleQueue mSimpleQueue = new SimpleQueue();
   private SleepThread mSleepThread;
   private String mPresentationManagerName = "Unknown";

   private Callback mCallback;

   /**
    * Ids from update until their refresh ends, successful or not; read through isUpdatingObject.
    */
   private Set<Integer> mUpdatingObjectIds;

   public UpdatePresentationObject() {
      this(1000);
   }

   public UpdatePresentationObject(int postponeTime) {
      this(postponeTime, 1);
   }

   public UpdatePresentationObject(int postponeTime, int numberOfThreads) {
      mPostponeTime = postponeTime;
      // 1 will make it deterministic, meaning the order if refreshed objects is the same.
      mNumberOfUpdatingThreads = numberOfThreads;
      // Synchronized because callers add to it while the cumulator thread moves it.
      // mObjectsToUpdate is changed only inside moveObjects, under this set's lock.
      mNewObjects = Collections.synchronizedSet(new HashSet<IOHashKey>());
      mObjectsToUpdate = new HashSet<IOHashKey>();

      mUpdatingObjectIds = Collections.synchronizedSet(new HashSet<Integer>());
   }

   public Callback getCallback() {
      return mCallback;
   }

   public void setCallback(Callback pCallback) {
      mCallback = pCallback;
   }

   public String getPresentationManagerName() {
      return mPresentationManagerName;
   }

   public void setPresentationManagerName(String pPresentationManagerName) {
      mPresentationManagerName = pPresentationManagerName;
   }

   public void setPostponeTime(int postponeTime) {
      mPostponeTime = postponeTime;
   }

   public int getPostponeTime() {
      return mPostponeTime;
   }

   /**
    * Threads are created only in startService, so a change made while the service runs would have
    * no effect.
    */
   public void setNumberOfThreads(int numberOfThreads) {
      if (isServiceRunning()) {
         throw new IllegalStateException("Number of threads cannot be changed at runtime. You need to stop the service first");
      }
      mNumberOfUpdatingThreads = numberOfThreads;
   }

   public int getNumberOfThreads() {
      return mNumberOfUpdatingThreads;
   }

   public void update(int objectId, int publicationId) {
      // Marked before queuing, so isUpdatingObject is true from now on. Because it is a set, two
      // updates of id 7 leave a single entry, which is cleared after the first refresh of 7.
      addUpdatingObject(objectId);
      IOHashKey key = new IOHashKey(IOAtom.ObjectType.unknown, objectId);
      mNewObjects.add(key);
      mSleepThread.objectHasBeenAdded();
   }

   /**
    * A null result is how stopExecution's interrupt ends a blocked dequeue; the run loop then
    * rechecks its running flag.
    */
   private IOHashKey popQueueObject() {
      try {
         return (IOHashKey) mSimpleQueue.dequeue();
      } catch (InterruptedException e) {
         return null;
      }
   }

   // Objects not touched again since the last round are queued; the newly added ones wait for the next round
   private void moveObjects() {
      synchronized (mNewObjects) {
         // Example: object 7 is updated, moves to mObjectsToUpdate in the next round, and is
         // queued the round after that, unless an update in between removes it here and holds it
         // back again. So a refresh runs at least one full postpone period after the last update.
         mObjectsToUpdate.removeAll(mNewObjects);
         Iterator objectIterator = mObjectsToUpdate.iterator();
         while (objectIterator.hasNext()) {
            mSimpleQueue.enqueue(objectIterator.next());
         }
         mObjectsToUpdate.clear();
         mObjectsToUpdate.addAll(mNewObjects);
         mNewObjects.clear();
      }
   }

   void addUpdatingObject(int objectId) {
      mUpdatingObjectIds.add(objectId);
   }

   void removeUpdatingObject(int objectId) {
      mUpdatingObjectIds.remove(objectId);
      // Wakes any thread waiting on this instance's monitor, so it can see that the id is no
      // longer in progress.
      synchronized (this) {
         notifyAll();
      }
   }

   public boolean isUpdatingObject(int objectId) {
      return mUpdatingObjectIds.contains(objectId);
   }

   private class SleepThread extends Thread {

      private boolean mRunning = true;

      public SleepThread() {
         setDaemon(true);
         start();
      }

      public void run() {
         while (mRunning) {
            try {
               try {
                  // Waits on the SleepThread's own monitor, which objectHasBeenAdded notifies. The
                  // check is made holding it, so an object added just before the wait is not missed.
                  synchronized (this) {
                     // Waits only when nothing is pending in either set; items held back in
                     // mObjectsToUpdate keep the cycle going without a notify.
                     if (mNewObjects.size() <= 0 && mObjectsToUpdate.size() <= 0) {
                        if (mLogger.isDebugEnabled()) {
                           mLogger.debug("Thread \"" + Thread.currentThread().getName() + "\" will now wait.");
                        }
                        wait();
                     }
                  }
                  if (mLogger.isDebugEnabled()) {
                     mLogger.debug("Thread \"" + Thread.currentThread().getName() + "\" will sleep " + mPostponeTime + " millis.");
                  }
                  sleep(mPostponeTime);
               } catch (InterruptedException ie) {
                  Thread.currentThread().interrupt();
                  if (mLogger.isInfoEnabled()) {
                     mLogger.info("the sleepthread was interrupted:" + ie);
                  }
               }
               // Skips the move when both sets are empty, for example after waking from an
               // interrupt.
               if (mNewObjects.size() <= 0 && mObjectsToUpdate.size() <= 0) {
                  continue;
               }
               moveObjects();
            } catch (Throwable t) {
               mLogger.debug("unexpected exception:" + t + " in SleepThread");
            }
         }

      }

      public synchronized void objectHasBeenAdded() {
         notifyAll();
      }

      public void stopExecution() {
         mRunning = false;
         interrupt();
      }

   }

   protected void startService() throws Exception {
      // Each UpdatingThread and the SleepThread start from their constructors, so the threads are
      // already running when these calls return.
      mUpdatingThreads = new UpdatingThread[mNumberOfUpdatingThreads];
      for (int i = 0; i < mNumberOfUpdatingThreads; i++) {
         mUpdatingThreads[i] = new UpdatingThread();
         mUpdatingThreads[i].setName("ECE " + mPresentationManagerName + " UpdatingThread[" + i + "]");
      }
      mSleepThread = new SleepThread();
      mSleepThread.setName("ECE " + mPresentationManagerName + " Event cumulator");
   }

   protected void stopService() throws IllegalStateException, Exception {
      for (UpdatingThread updatingThread : mUpdatingThreads) {
         updatingThread.stopExecution();
      }
      mSleepThread.stopExecution();
   }

   private class UpdatingThread extends Thread {

      private boolean running = true;

      public UpdatingThread() {
         setDaemon(true);
         start();
      }

      @Override
      public void run() {
         IOHashKey updatingObject = null;
         while (running) {
            try {
               updatingObject = popQueueObject();
               if (updatingObject != null) {
                  if (mLogger.isDebugEnabled()) {
                     mLogger.debug("Will create a new PresentationObject based on " + updatingObject);
                  }
                  // The NDC tags the log lines written during the refresh with the object id; it
                  // is popped in the finally block below.
                  NDC.push("objectId:" + updatingObject.getObjectId());
                  getCallback().refresh(updatingObject.getObjectId());
               }
            } catch (Throwable t) {
               mLogger.error("Exception while updating " + updatingObject + ". The object might be stale", t);
            } finally {
               // Runs even when refresh throws, so a failed object does not stay marked as in
               // progress.
               if (updatingObject != null) {

                  removeUpdatingObject(updatingObject.getObjectId());

                  NDC.pop();
               }
            }
         }
      }

      private void stopExecution() {
         running = false;
         interrupt();
      }
   }

   interface Callback {

      void refresh(int objectId);
   }

}
