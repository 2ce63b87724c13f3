/*
 * Static helpers that wrap iterables lazily. filter and transform return iterables that build a
 * fresh FilterIterator or TransformingIterator on each iterator call, so the work happens during
 * traversal. The search helpers scan front to back and return null or -1 when nothing matches, and
 * concat chains the inner iterators through Guava's Iterators.concat.
 */
package com.drasalor.common.tools.collections;

import com.drasalor.common.nullable.Nullable;

import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper methods for filtering, transforming, iterating and searching iterables.
 */
public final class Iterables
{

  private Iterables()
  {

  }

  /**
   * Hands out the same iterator on every call, so the result can be traversed only once; concat
   * inherits this limit.
   */
  public static <T> Iterable<T> newIterable(final Iterator<T> in)
  {
    return new Iterable<T>()
    {
      public Iterator<T> iterator()
      {
        return in;
      }

      @Override
      public String toString()
      {
        return super.toString();
      }
    };
  }

  public static <T> Iterable<T> filter(final Iterable<T> in, final Predicate<? super T> predicate)
  {
    return new Iterable<T>()
    {
      public Iterator<T> iterator()
      {
        return new FilterIterator<T>(in.iterator(), predicate);
      }
    };
  }

  /**
   * The function is applied anew on each next, so traversing the result twice calls it twice per
   * element.
   */
  public static <T, F> Iterable<T> transform(final Iterable<F> in, final Function<? super F, ? extends T> function)
  {
    return new Iterable<T>()
    {
      public Iterator<T> iterator()
      {
        return new TransformingIterator<F, T>(in.iterator(), function);
      }
    };
  }

  public static <T> void foreach(Iterable<T> in, Procedure<? super T> procedure)
  {
    for (T i : in)
    {
      procedure.apply(i);
    }
  }

  /**
   * Returns the zero-based position of the first match, or -1; for elements a, b, c with only b
   * matching, it returns 1.
   */
  public static <T> int indexOf(Iterable<T> in, Predicate<T> predicate)
  {
    int index = 0;
    for (T i : in)
    {
      if (predicate.apply(i))
      {
        return index;
      }
      index++;
    }
    return -1;
  }

  /**
   * Scans the whole iterable and keeps the latest match; for a, b, a with a matching, it returns
   * 2.
   */
  public static <T> int lastIndexOf(Iterable<T> in, Predicate<T> predicate)
  {
    int index = 0;
    int lastIndex = -1;
    for (T i : in)
    {
      if (predicate.apply(i))
      {
        lastIndex = index;
      }
      index++;
    }
    return lastIndex;
  }

  @SuppressWarnings("JdkObsolete")
  public static <T> Iterable<T> concat(Iterable<? extends Iterable<? extends T>> t)
  {
    return newIterable(Iterators.concat(iterators(t)));
  }

  /**
   * Each next opens the following inner iterable's iterator only when asked, so an inner iterable
   * is not touched until it is reached.
   */
  private static <T> UnmodifiableIterator<Iterator<? extends T>> iterators(final Iterable<? extends Iterable<? extends T>> iterables)
  {
    final Iterator<? extends Iterable<? extends T>> iterableIterator = iterables.iterator();

    return new UnmodifiableIterator<Iterator<? extends T>>()
    {
      public boolean hasNext()
      {
        return iterableIterator.hasNext();
      }

      public Iterator<? extends T> next()
      {
        return iterableIterator.next().iterator();
      }
    };
  }

  /**
   * Collections answer through their own contains; other iterables are scanned linearly, with
   * equals called on each element.
   */
  public static boolean contains(Iterable<?> it, final Object obj)
  {
    if (it instanceof Collection<?>)
    {
      Collection<?> col = (Collection<?>)it;
      return col.contains(obj);
    }

    return find(it, new Predicate<Object>()
    {
      public boolean apply(Object element)
      {
        return element.equals(obj);
      }
    }) != null;
  }

  @Nullable
  public static <T> T find(Iterable<? extends T> in, Predicate<? super T> predicate)
  {
    for (T t : in)
    {
      if (predicate.apply(t))
        return t;
    }
    return null;
  }

  
  /**
   * isInstance is false for null elements, so a null entry is never returned as a match.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T> T find(Iterable<?> in, Class<T> clazz)
  {
    for (Object t : in)
    {
      if(clazz.isInstance(t))
        return (T) t;
    }
    return null;
  }
  
  /**
   * Looks one element ahead: hasNext pulls from the source until a match, keeps it in next and
   * sets READY, and next hands it out and resets to NOT_READY.
   */
  private static class FilterIterator<T> implements Iterator<T>
  {
    private Iterator<T> it;
    private Predicate<? super T> p;
    @Nullable
    private T next;

    enum STATE{NOT_READY,READY,DONE,ERROR};
    private STATE state;

    public FilterIterator(Iterator<T> it, Predicate<? super T> p)
    {
      this.it = it;
      this.p = p;
      this.state = STATE.NOT_READY;
    }

    public boolean hasNext()
    {
      if(state == STATE.NOT_READY)
      {
        while(it.hasNext())
        {
          T next = it.next();
          if(p.apply(next))
          {
            this.next = next;
            this.state = STATE.READY;
            return true;
          }
        }
      }else if(state == STATE.READY)
      {
        // A held match, even a null element that passed the predicate, is still to be returned.
        return true;
      }
      // Once DONE, later hasNext calls return false without reading the source again.
      this.state = STATE.DONE;
      return false;
    }

    @Nullable
    public T next()
    {
      // Calling next without calling hasNext first still works, since hasNext is run here to fetch
      // the match.
      if(state != STATE.READY && !hasNext())
        throw new NoSuchElementException();
      state = STATE.NOT_READY;
      return next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  private static class TransformingIterator<F, T> implements Iterator<T>
  {
    private Iterator<F> it;
    private Function<? super F, ? extends T> function;

    public TransformingIterator(Iterator<F> in, Function<? super F, ? extends T> function)
    {
      this.it = in;
      this.function = function;
    }

    public boolean hasNext()
    {
      return it.hasNext();
    }

    public T next()
    {
      return function.apply(it.next());
    }

    /**
     * Removal is passed to the source iterator, so it succeeds only where the source supports it.
     */
    public void remove()
    {
      it.remove();
    }

  }

}//class
