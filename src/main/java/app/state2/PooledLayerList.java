/*
 * An ArrayList of layer settings whose iterators come from a static pool of 1000 slots shared by
 * all lists. obtainIterator empties slots until it finds a recycled iterator, resets it to this
 * list and returns it, and otherwise creates a new one. A new iterator puts itself back into the
 * first empty slot the first time its hasNext returns false.
 */
package app.state2;

import java.util.ArrayList;
import java.util.Iterator;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

public final class PooledLayerList extends ArrayList<AbsLayerSettings> {
   // Exhausted iterators are parked here and handed out again by obtainIterator().
   private static final PooledIterator[] pool=new PooledIterator[1000];

   public PooledLayerList(LayerListSettings settings) {
   }

   public PooledIterator obtainIterator() {
      synchronized(pool) {
         for(int i = 0; i < 1000; ++i) {
            PooledIterator pooledIterator = pool[i];
            if(pooledIterator != null) {
               pool[i] = null;
               if(pooledIterator.recycled) {
                  pooledIterator.reset(this);
                  return pooledIterator;
               }
            }
         }
      }

      return new PooledIterator(this);
   }

   /**
    * Returns -1 for an empty list.
    */
   public int lastIndex() {
      return super.size() - 1;
   }

   /**
    * For-each loops over this list therefore draw their iterators from the pool.
    */
   public Iterator<AbsLayerSettings> iterator() {
      return this.obtainIterator();
   }

   private static class PooledIterator implements Iterator<AbsLayerSettings> {
      private PooledLayerList list;
      private int end;
      private volatile boolean recycled;
      private int index;

      PooledIterator(PooledLayerList list) {
         this.recycled = false;
         this.list = null;
         this.end = 0;
         this.index = 0;
         this.reset(list);
      }

      public void reset(PooledLayerList list) {
         this.list = list;
         // hasNext stops at the size seen here, so elements added later are not reached through
         // hasNext.
         this.end = list.size();
         this.index = 0;
      }

      public AbsLayerSettings next() {
         PooledLayerList list = this.list;
         // Once recycle has cleared the list, this returns null instead of throwing.
         return list != null ? list.get(this.index++) : null;
      }

      public void recycle() {
         if(!this.recycled) {
            synchronized(PooledLayerList.pool) {
               this.recycled = true;
               this.list = null;
               // When all 1000 slots are full, the iterator is not stored anywhere but stays
               // marked as recycled.
               for(int i = 0; i < 1000; ++i) {
                  if(PooledLayerList.pool[i] == null) {
                     PooledLayerList.pool[i] = this;
                     return;
                  }
               }
            }
         }
      }

      public boolean hasNext() {
         boolean hasMore;
         if(this.index < this.end) {
            hasMore = true;
         } else {
            this.recycle();
            hasMore = false;
         }

         return hasMore;
      }
   }
}
