package com.minerex.betstack.notifications;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Observable that holds its observers through weak references and
 * delivers notifications on a separate thread.
 */
public class Observable<T>
{
   /**
    * References are weak, so registering does not keep an observer alive. The caller must hold a
    * strong reference, or updates stop once it is collected.
    */
   private Vector<WeakReference<ObserverInterface<T>>> obs;

   /**
    * Construct an Observable with zero Observers.
    */

   public Observable()
   {
      obs = new Vector<>();
   }

   /**
    * Adds an observer to the set of observers for this object, provided
    * that it is not the same as some observer already in the set.
    * Cleared references are removed along the way.
    *
    * @param o an observer to be added.
    * @throws NullPointerException if the parameter o is null.
    */
   public synchronized void addObserver(ObserverInterface<T> o)
   {
      if (o == null)
         throw new NullPointerException();

      // Duplicates are decided by identity (==), not equals. The same pass also purges cleared
      // references.
      boolean contains = false;
      Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();

      while (iterator.hasNext())
      {
         WeakReference<ObserverInterface<T>> wr = iterator.next();
         ObserverInterface<T> ob = wr.get();
         if (ob == null)
         {
            iterator.remove();
         }
         else if (ob == o)
         {
            contains = true;
         }
      }

      if (!contains)
         obs.addElement(new WeakReference<>(o));
   }

   /**
    * Deletes an observer from the set of observers of this object.
    * Passing <CODE>null</CODE> to this method will have no effect.
    *
    * @param o the observer to be deleted.
    */
   public synchronized void deleteObserver(ObserverInterface<T> o)
   {
      Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();

      while (iterator.hasNext())
      {
         WeakReference<ObserverInterface<T>> wr = iterator.next();
         ObserverInterface<T> ob = wr.get();
         if (ob == null)
         {
            iterator.remove();
         }
         else if (ob == o)
         {
            iterator.remove();
         }
      }
   }

   /**
    * Calls <code>update</code> on every live observer from a new thread.
    *
    * @param sender the object that sends the notification.
    * @param value  the value passed to the observers.
    */
   public void notifyObservers(Object sender, T value)
   {
      // The snapshot is taken under the lock so the delivery thread never iterates obs while
      // another thread changes it.
      ArrayList<WeakReference<ObserverInterface<T>>> arr = new ArrayList<>();

      synchronized (this)
      {
         Iterator<WeakReference<ObserverInterface<T>>> iterator = obs.iterator();

         while (iterator.hasNext())
         {
            WeakReference<ObserverInterface<T>> wr = iterator.next();
            ObserverInterface<T> o = wr.get();
            if (o == null)
            {
               iterator.remove();
            }
            else
            {
               arr.add(wr);
            }
         }
      }

      // Every call starts its own thread, so update runs off the caller's thread. Two
      // notifications may arrive in either order. An observer deleted after the snapshot can still
      // receive this one.
      new Thread(() ->
      {
         for (WeakReference<ObserverInterface<T>> wr : arr)
         {
            // The observer may have been collected between the snapshot and delivery.
            ObserverInterface<T> o = wr.get();
            if (o != null)
               o.update(sender, value);
         }
      }
      ).start();
   }

   /**
    * Clears the observer list so that this object no longer has any observers.
    */
   public synchronized void deleteObservers()
   {
      obs.removeAllElements();
   }

   /**
    * Returns the number of observers of this <tt>Observable</tt> object.
    *
    * @return the number of observers of this object.
    */
   public synchronized int countObservers()
   {
      // The count can include references that were cleared but not yet purged.
      return obs.size();
   }
}
