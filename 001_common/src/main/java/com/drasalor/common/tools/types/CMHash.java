package com.drasalor.common.tools.types;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implements a hashtable. This simple implementation does only implement a very
 * small subset of the originaly HashTable; just add(), remove(), iterator(),
 * size() and clear(). <br>
 * Iterators will allow remove(), like in the original java.util.HashTable,
 * contrary to Collections.<br>
 */
@SuppressWarnings("unchecked")
public class CMHash<E extends CMHashable> implements Iterable<E>
{
   private static class CMHashEntry<E>
   {
      private E entry;
      private CMHashEntry<E> next;

      CMHashEntry(E x)
      {
         entry = x;
         next = null;
      }

      private E getEntry()
      {
         return entry;
      }

      private CMHashEntry<E> next()
      {
         return next;
      }

      private void setNext(CMHashEntry<E> next)
      {
         this.next = next;
      }
   }

   /**
    * Bucket count used by the no-arg constructor. adaptSize never shrinks the table below it.
    */
   private static int defaultStorage = 101;

   private int size;
   /**
    * Raised by every structural change. Iterators compare it with their own copy to detect changes
    * not made through them.
    */
   private volatile int modCount = 0;
   private transient CMHashEntry<E>[] table;

   /**
    * Create a new object/key hash with a certain size of the key array. For
    * small arrays, it might be reasonable to change the size to lower values.
    * This depends mainly on how many keys can percentually be compactly be memo
    * red and the size of the keys (int vs. long etc.)
    *
    * @param storage
    */
   public CMHash(int storage)
   {
      clear(storage);
   }

   /**
    * Create a new object/key hash. Access keys will be allocated with a default
    * 101 element size. Size of the hash will adapt automatically according to
    * how many elements there are.
    */
   public CMHash()
   {
      this(defaultStorage);
   }

   /**
    * Calculates the index for this hash by taking the hash modulo the table
    * length
    *
    * @param key
    * @return
    */
   private int getIndex(int key)
   {
      // Negative keys are folded to positive before the modulo. Example: key -205 with 101 buckets
      // lands in bucket 3.
      if (key < 0)
         key = -key;
      return key % table.length;
   }

   /**
    * Adapt the size of the hash table to a good optimum size. This should be
    * called from time to time, because requiring any table size for a new hash
    * could possibly mean to keep a large chunk of memory only to have very few
    * elements. On the other side, if by continued adding and removing, the
    * table size continues to grow only depending on how many keys have been
    * added and removed in total rather than adjusted to the number of elements.
    */
   public void adaptSize()
   {
      // Target bucket count is size plus half of it, or size plus 300 above 600 elements, forced
      // odd. Example: the add reaching 304 elements with 101 buckets gives 304 + 152 = 456, made
      // 457, so the table grows.
      int storage = size;

      if (size > 600)
         storage += 300;
      else
         storage += size >> 1; // 50%

      if ((storage & 1) == 0)
         storage++;
      // Rebuild only when the target exceeds the current length, or when it has dropped to a
      // quarter of it without going below the default. Otherwise the table is left as is.
      if ((storage > table.length) || (storage <= table.length >> 2 && storage >= defaultStorage))
      {
         CMHashEntry<E>[] oldTable = table;

         // clear(int) resets size to zero, so the count is saved and restored around it.
         int saveSize = size;
         clear(storage);
         size = saveSize;

         int idx = 0;
         CMHashEntry<E> next;
         CMHashEntry<E> entry;

         // The existing nodes are relinked into the new table, not reallocated. Each chain comes
         // out in reverse order.
         while (idx < oldTable.length)
         {
            entry = oldTable[idx];
            while (entry != null)
            {
               // The link must be read before setNext overwrites it.
               next = entry.next();
               int newIdx = getIndex(entry.getEntry().getCMHash());
               entry.setNext(table[newIdx]);
               table[newIdx] = entry;
               entry = next;
            }
            idx++;
         }
      }
   }

   /**
    * Get the number of entries in this table.
    *
    * @return
    */
   public int size()
   {
      return size;
   }

   /**
    * Same as size() == 0
    *
    * @return
    */
   public boolean isEmpty()
   {
      return size == 0;
   }

   /**
    * Clear the hash table.
    */
   public void clear()
   {
      // Keeps the current array length; clear(int) reallocates.
      int idx = 0;
      while (idx < table.length)
      {
         table[idx] = null;
         idx++;
      }
      size = 0;
      modCount++;
   }

   /**
    * Clear the hash table and allocate a new memory block for it
    */
   public void clear(int storage)
   {
      size = 0;
      modCount++;

      // Requests below 11 buckets are raised to 11.
      if (storage < 11)
         storage = 11;

      table = new CMHashEntry[storage];
   }

   /**
    * Add a new hashable to the hash, indexed by its CMHash key.\<br>
    * Several elements with the same key may be added.
    *
    * @param x
    */
   public void add(E x)
   {
      int idx = getIndex(x.getCMHash());
      CMHashEntry<E> entry = new CMHashEntry<>(x);
      // Prepends without a duplicate check, so several elements may share a key.
      entry.setNext(table[idx]);

      table[idx] = entry;
      size++;
      modCount++;
      // More than three entries per bucket on average triggers a resize.
      if (size > 3 * table.length)
         adaptSize();
   }

   /** Add an element only if there is no hashcode collision */
   public void addUni(E x)
   {
      // Rejects any element whose key is already present, even when it is a different object.
      if (find(x.getCMHash()) != null)
         throw new IllegalArgumentException("Duplicate hash code not allowed: " + x.getCMHash());
      add(x);
   }

   private void subEntry(CMHashEntry<E> entry, int idx)
   {
      // Precondition: entry is in chain idx. The head needs separate handling because it has no
      // predecessor.
      CMHashEntry<E> prev = table[idx];
      CMHashEntry<E> next = entry.next();
      if (prev != entry)
      {
         while (true)
         {
            if (prev.next() == entry)
            {
               prev.setNext(next);
               break;
            }
            if ((prev = prev.next()) == null)
               break;
         }
      }
      else
      {
         table[idx] = next;
      }

      size--;
      modCount++;
   }

   /**
    * Remove the given element (compared by identity) from the hash.
    *
    * @param x
    * @throws IllegalArgumentException
    *            if the element is not contained in the hash.
    */
   public void remove(E x)
   {
      int idx = getIndex(x.getCMHash());

      // Matches by identity, not by equals or key, so only this exact object is removed.
      CMHashEntry<E> entry = table[idx];
      while (entry != null)
      {
         if (entry.getEntry() == x)
         {
            subEntry(entry, idx);
            return;
         }
         entry = entry.next();
      }
      throw new IllegalArgumentException("Object to remove not in CMHash");
   }


   public void removeKey(int key)
   {
      int idx = getIndex(key);

      // Removes every element with this key; an absent key changes nothing. next is taken before
      // the node is unlinked.
      CMHashEntry<E> next, entry = table[idx];
      while (entry != null)
      {
         next = entry.next();
         if (entry.getEntry().getCMHash() == key)
            subEntry(entry, idx);
         entry = next;
      }
   }


   /**
    * Performs a simple equals comparison to all elements in the table, even
    * though this is a sequential search. Should never be used for anything than
    * debugging.
    *
    * @param value
    * @return
    */
   public boolean containsValue(Object value)
   {
      if (value != null)
      {
         for (int idx = 0; idx < table.length; idx++)
         {
            CMHashEntry<E> entry = table[idx];
            while (entry != null)
            {
               if (value.equals(entry.getEntry()))
                  return true;
               entry = entry.next();
            }
         }
         return false;
      }
      return false;
   }


   /**
    * With duplicate keys this returns just one of them, whichever comes first in chain order.
    */
   public E find(int key)
   {
      int idx = getIndex(key);
      CMHashEntry<E> entry = table[idx];
      while (entry != null)
      {
         if (entry.getEntry().getCMHash() == key)
            return entry.getEntry();
         entry = entry.next();
      }
      return null;
   }


   private abstract class CMHashIterator implements Iterator<E>
   {
      /**
       * Captured at creation. Any change not made through this iterator's remove makes next() and
       * remove() throw.
       */
      private int expectedModCount = modCount;
      /**
       * Bucket of the element last returned, which remove() needs to unlink it. It is -1 when
       * there is none.
       */
      int currIdx = -1;

      int index = 0;
      private CMHashEntry<E> current = null;
      CMHashEntry<E> next = null;

      abstract void advance();

      /**
       * Returns {@code true} if the iteration has more elements. (In other words,
       * returns {@code true} if {@link #next} would return an element rather
       * than throwing an exception.)
       *
       * @return {@code true} if the iteration has more elements
       */
      @Override
      public boolean hasNext()
      {
         return next != null;
      }

      /**
       * Returns the next element in the iteration.
       *
       * @return the next element in the iteration
       * @throws NoSuchElementException
       *            if the iteration has no more elements
       */
      @Override
      public E next()
      {
         if (modCount != expectedModCount)
            throw new ConcurrentModificationException();
         if (next == null)
            throw new NoSuchElementException();

         // The successor is read before advance and before any remove, so removing the returned
         // element keeps the position.
         current = next;
         currIdx = index;
         next = current.next();

         advance();
         return current.getEntry();
      }

      @Override
      public void remove()
      {
         if (current == null)
            throw new IllegalStateException();
         if (modCount != expectedModCount)
            throw new ConcurrentModificationException();

         subEntry(current, currIdx);
         current = null;
         currIdx = -1;
         // Resyncs after the iterator's own removal so iteration can continue.
         expectedModCount = modCount;
      }
   }


   private class CMHashAllIterator extends CMHash<E>.CMHashIterator
   {
      CMHashAllIterator()
      {
         super();
         if (size > 0)
         {
            // Starts past the last bucket because advance decrements before reading, so buckets
            // are visited from last to first. With size 0, next stays null and hasNext is false at
            // once.
            index = table.length;
            advance();
         }
      }

      @Override
      void advance()
      {
         // Stays in the current chain while it has nodes; only an exhausted chain moves on to
         // lower buckets.
         if (next != null)
            return;

         CMHashEntry<E>[] t = table;

         CMHashEntry<E> n = null;
         int i = index;
         while (i > 0)
         {
            i--;
            if ((n = t[i]) != null)
               break;
         }

         next = n;
         index = i;
      }
   }


   private class CMHashKeyIterator extends CMHash<E>.CMHashIterator
   {
      private int key;

      CMHashKeyIterator(int key)
      {
         super();
         this.key = key;
         // Only this bucket can hold the key. advance skips nodes of other keys that share it.
         index = getIndex(key);

         next = table[index];
         advance();
      }

      @Override
      void advance()
      {
         while (true)
         {
            if (next != null)
            {
               int nextKey = next.getEntry().getCMHash();
               if (nextKey == key)
                  break;
               next = next.next();
            }
            else
               return;
         }
      }
   }

   /**
    * @return an iterator for all elements in the hash, independently from
    *         their key.
    */
   public Iterator<E> getIterator()
   {
      return new CMHashAllIterator();
   }

   /**
    * @param key
    * @return an iterator for all elements indexable with the given key
    */
   public Iterator<E> getKeyIterator(int key)
   {
      return new CMHashKeyIterator(key);
   }


   @Override
   public Iterator<E> iterator()
   {
      return getIterator();
   }
}
