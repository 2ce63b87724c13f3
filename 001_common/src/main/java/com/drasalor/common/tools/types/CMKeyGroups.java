package com.drasalor.common.tools.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A many-to-many key to key-group relation that controls which identical keys
 * refer to the same quantities and which keys do not.
 */
public class CMKeyGroups implements Cloneable
{
   /**
    * A set of keys treated as one quantity. Its first key is the group key and also its CMHash
    * key.
    */
   private static class CMKeyGroup implements CMHashable
   {
      private IntArray keys;

      CMKeyGroup(int key)
      {
         keys = new IntArray();
         keys.setSortFlag(true);
         keys.add(key);
      }

      /**
       * Keeps the given IntArray itself, not a copy, and sets its sort flag.
       */
      CMKeyGroup(IntArray keys)
      {
         this.keys = keys;
         this.keys.setSortFlag(true);
      }

      @Override
      public int hashCode()
      {
         // Because the hash is the first key only, groups.find(k) locates a group only by its
         // group key.
         return keys.get(0);
      }

      private void addKey(int key)
      {
         keys.addUni(key);
      }

      private int size()
      {
         return keys.size();
      }

      private int[] getKeys()
      {
         return keys.toArray();
      }

      private boolean contains(int key)
      {
         return keys.contains(key);
      }

      @Override
      public boolean equals(Object obj)
      {
         if (obj instanceof CMKeyGroup)
         {
            CMKeyGroup keyGroup = (CMKeyGroup) obj;
            return keys.equalContent(keyGroup.keys);
         }
         return false;
      }

      @Override
      public int getCMHash()
      {
         return hashCode();
      }

   }

   private CMHash<CMKeyGroup> groups = new CMHash<>();

   /**
    * @return number of groups
    */
   public int size()
   {
      return groups.size();
   }

   /**
    * @return true if there are no groups, otherwise false.
    */
   public boolean isEmpty()
   {
      return groups.isEmpty();
   }

   /**
    * Clone this key group
    */
   @Override
   public CMKeyGroups clone()
   {
      // Each copied group wraps its own copy of the source keys, so the two objects stay
      // independent.
      CMKeyGroups copy = new CMKeyGroups();
      for (CMKeyGroup group : groups)
      {
         IntArray keysCopy = new IntArray();
         keysCopy.addAll(group.keys);
         CMKeyGroup groupCopy = new CMKeyGroup(keysCopy);
         copy.groups.add(groupCopy);
      }
      return copy;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((groups == null) ? 0 : groups.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      CMKeyGroups other = (CMKeyGroups) obj;
      if (groups == null)
      {
         if (other.groups != null)
            return false;
      }
      else if (!groups.equals(other.groups))
         return false;
      return true;
   }

   /**
    * @return number of keys
    */
   public int keyCount()
   {
      int count = 0;
      for (CMKeyGroup group : groups)
         count += group.size();
      return count;
   }

   public boolean isSingular()
   {
      for (CMKeyGroup group : groups)
         if (group.size() > 1)
            return false;
      return true;
   }

   public boolean contains(int key)
   {
      for (CMKeyGroup group : groups)
         if (group.contains(key))
            return true;
      return false;
   }

   /**
    * Linear scan. It returns 0 both for a key in no group and for a key whose group key is 0, and
    * addToGroup treats 0 as "no group".
    */
   public int findGroupKey(int key)
   {
      for (CMKeyGroup group : groups)
         if (group.contains(key))
            return group.hashCode();
      return 0;
   }

   /**
    * @param key
    * @return the array of keys that are mathematically equivalent to the given
    *         key, including this key, or null if the key is not in any group.
    */
   public int[] getGroup(int key)
   {
      // Fast path when key is itself a group key; otherwise every group is scanned.
      CMKeyGroup group = groups.find(key);
      if (group != null)
         return group.getKeys();
      Iterator<CMKeyGroup> groupIter = groups.getIterator();
      while (groupIter.hasNext())
      {
         group = groupIter.next();
         if (group.contains(key))
            return group.getKeys();
      }
      return null;
   }

   public int[][] getGroups()
   {
      int idx = 0;
      int[][] groupArr = new int[groups.size()][];

      for (CMKeyGroup group : groups)
         groupArr[idx++] = group.getKeys();
      return groupArr;
   }

   public IntArray getGroupKeys()
   {
      IntArray grpKeys = new IntArray();
      grpKeys.setSortFlag(true);

      for (CMKeyGroup group : groups)
         grpKeys.addUni(group.hashCode());
      return grpKeys;
   }

   /**
    * This method is very similar to getGroupKeys(), but if the groupkey is default for the group that
    * contains the refKey, the refKey is added instead.
    * @param refKey
    * @return
    */
   public IntArray getGroupKeys(int refKey)
   {
      IntArray grpKeys = new IntArray();
      grpKeys.setSortFlag(true);

      for (CMKeyGroup group : groups)
      {
         // Each group contributes either refKey, if it holds it, or its group key. Duplicates
         // collapse through addUni.
         if (group.contains(refKey))
            grpKeys.addUni(refKey);
         else
            grpKeys.addUni(group.hashCode());
      }
      return grpKeys;
   }

   /**
    * @return array with all keys contained in the current groups. No key will be duplicately
    * present.
    */
   public IntArray getAllKeys()
   {
      IntArray allKeys = new IntArray();
      allKeys.setSortFlag(true);
      for (CMKeyGroup group : groups)
         allKeys.addAllUni(group.getKeys());
      return allKeys;
   }

   /**
    * @param refGroups
    * @return a list of keys, contained in refGroups, but not contained in
    *         currently enclosed groups.
    */
   public IntArray getMissing(CMKeyGroups refGroups)
   {
      IntArray keys = getAllKeys();
      IntArray refKeys = refGroups.getAllKeys();
      keys.setSortFlag(true);
      refKeys.setSortFlag(true);
      refKeys.remove(keys);
      return refKeys;
   }

   /**
    * Add a key to a group. The group is referenced with a key, which becomes the groupKey; the
    * following key is always >= the groupKey, but no pair of keys may be switched. The group key can
    * only be valid if it was not part of any other group; on the other side, keys that are to be
    * assigned to a group must be both members of the group and not part of another group.
    *
    * @param groupKey
    * @param key
    */
   public void addToGroup(int groupKey, int key)
   {
      // The group key must not exceed any member, so it can stay the group's first key.
      if (key < groupKey)
         throw new IllegalArgumentException("Group key must be <= key");

      // A key already under groupKey is a no-op; a key under another group is an error.
      int groupTest = findGroupKey(key);
      if (groupTest != 0)
      {
         if (groupTest != groupKey)
            throw new IllegalArgumentException("key is already member of a different group");
         return;
      }
      CMKeyGroup group = groups.find(groupKey);
      if (group == null)
      {
         // A new group may not be keyed by a key that is already a member of another group.
         if (contains(groupKey))
            throw new IllegalArgumentException("Group key is already member of another group");
         group = new CMKeyGroup(groupKey);
         groups.add(group);
      }
      group.addKey(key);
   }

   /**
    * Create a new group with the given key array. The array is not taken as link, but if a
    * modification of the group keys is desired the keys must be removed or added separately with
    * addToGroup() etc.
    *
    * @param keys
    */
   public void createGroup(IntArray keys)
   {
      if (keys == null || keys.isEmpty())
         throw new IllegalArgumentException("Keys array must not be null or empty");

      // Copies the keys so the caller's array stays independent; the copy's first element becomes
      // the group key.
      IntArray nKeys = new IntArray();
      nKeys.addAll(keys);
      nKeys.setSortFlag(true);

      // All checks run before anything is added, so a rejected call leaves the groups unchanged.
      if (groups.find(nKeys.get(0)) != null)
         throw new IllegalArgumentException("A group with identifier key already exists");
      for (int idx = 0; idx < nKeys.size(); idx++)
      {
         if (contains(nKeys.get(idx)))
            throw new IllegalArgumentException("Key is already contained");
      }

      groups.add(new CMKeyGroup(nKeys));
   }

   /**
    * Make sure that the given key array becomes a section of one or more of the established groups.
    * The groups must be adapted so to avoid overlapping groups or split-up groups, if they are only
    * partially referred by the section.
    *
    * @param keys
    */
   public void addGroupAsSection(IntArray keys)
   {
      if (keys == null || keys.isEmpty())
         throw new IllegalArgumentException("Keys array must not be null or empty");

      IntArray refKeys = new IntArray();
      List<CMKeyGroup> newGroupList = new ArrayList<>();
      Iterator<CMKeyGroup> groupIter = groups.getIterator();

      refKeys.addAll(keys);
      refKeys.setSortFlag(true);

      // Stops once every reference key is placed. Each overlapping group is split into overlap and
      // rest; groups fully inside the keys stay whole. Example: groups {1,2,3} and {4,5} with keys
      // {2,3,4} become {1}, {2,3}, {4}, {5}.
      while (refKeys.size() > 0 && groupIter.hasNext())
      {
         CMKeyGroup group = groupIter.next();
         IntArray section = group.keys.section(refKeys);

         if (section.size() > 0)
         {
            if (section.size() != refKeys.size())
               refKeys.remove(section);
            else
               refKeys.clear();

            if (section.size() != group.keys.size())
            {
               newGroupList.add(new CMKeyGroup(section));

               IntArray diff = new IntArray();
               diff.addAll(group.keys);
               diff.setSortFlag(true);

               diff.remove(section);
               newGroupList.add(new CMKeyGroup(diff));

               // The iterator's own remove keeps iteration going. New groups are added only after
               // the loop, since add() during iteration would make next() throw.
               groupIter.remove();
            }
         }
      }
      // Keys found in no group form a group of their own.
      if (refKeys.size() > 0)
         newGroupList.add(new CMKeyGroup(refKeys));

      for (CMKeyGroup newGroup : newGroupList)
         groups.add(newGroup);
   }


   /**
    * Compares the keys contained in both group sets, independently of how the keys are grouped.
    *
    * @param group1
    * @param group2
    * @return
    */
   public static boolean equalContent(CMKeyGroups group1, CMKeyGroups group2)
   {
      IntArray keys1 = group1.getAllKeys();
      IntArray keys2 = group2.getAllKeys();

      keys1.setSortFlag(true);
      keys2.setSortFlag(true);

      return keys1.equals(keys2);
   }



   /**
    * Takes two key group arrays and merges them to an intersection, in which a group can only have any
    * number of keys that both previous sets had, but not more. If one of the sets is null or empty,
    * the other one is returned unchanged.
    *
    * @param group1
    * @param group2
    *
    * @return a new key group set as the intersection of both key arrays, or the non-empty one of
    *         both arguments.
    */
   public static CMKeyGroups interSection(CMKeyGroups group1, CMKeyGroups group2)
   {
      // Returns the other argument itself, not a copy; if both are null the result is null.
      if (group1 == null || group1.isEmpty())
         return group2;
      if (group2 == null || group2.isEmpty())
         return group1;

      // The clone's groups hold their own copies of group1's key arrays.
      CMKeyGroups result = group1.clone();
      for (CMKeyGroup group : group2.groups)
         result.addGroupAsSection(group.keys);
      return result;
   }



}
