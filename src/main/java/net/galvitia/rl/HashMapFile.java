package net.galvitia.rl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

//========================================================================
//    HashMapFile.java - A HashMap that keeps its entries in serialized
//    		files, one file per key hash code; keys with the same
//    		hash code share a file.
//========================================================================

public class HashMapFile extends HashMap
{
   HashMap cache = new HashMap(); //last stored bucket for each key, kept in memory
   long uniqueID = 0;
   static long lastUniqueID = 0; //the prefix given to the instance made last

   public HashMapFile(int numStates)
   {
      this();
   }

   public HashMapFile()
   {
      // Every file name carries this prefix, so separate instances write to separate files. Two
      // instances made within one millisecond get consecutive prefixes.
      synchronized(HashMapFile.class)
      {
         uniqueID = Math.max(System.currentTimeMillis(), lastUniqueID + 1);
         lastUniqueID = uniqueID;
      }
   }

   public Object put(Object key, Object value)
   {
      // Example: prefix 1000 and hash 42 give "1000-42.dat". Keys with equal hash codes share the
      // file and are told apart by equals in the inner map.
      String fileName = uniqueID + "-" + key.hashCode() + ".dat";
      try {
         HashMap map = null;
         // Any read failure starts an empty bucket, which then replaces the file.
         try {
            //try to read existing file
            ObjectInputStream oi = new ObjectInputStream(new FileInputStream(fileName));
            map = (HashMap)(oi.readObject());
            oi.close();
         } catch(Exception e) 
         {
            //file must not exist
            map = new HashMap();
         }

         map.put(key, value); 
         ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(fileName));
         oo.writeObject(map);
         oo.close();

         cache.put(key, map);
      }
      catch (Exception e)
      {
         // An entry that can not be written is not stored, and the caller is told so.
         throw new RuntimeException("HashMapFile could not store the entry for key " + key, e);
      }
      // Entries never reach the inherited map, so only this get and put see them.
      return null; // we can never know;
   }

   /**
    * Every call rereads the file. A missing file or any read error returns null, just like an
    * absent key.
    */
   public Object get(Object key)
   {
      try {
         String fileName = uniqueID + "-" + key.hashCode() + ".dat"; 
         ObjectInputStream oi = new ObjectInputStream(new FileInputStream(fileName));
         HashMap map = (HashMap)(oi.readObject());
         oi.close();
         if(map == null) return null;
         return map.get(key);
      } catch(Exception e) {
      }
      return null;
   }

   /**
    * Equality is by value and the hash code can be set, so the test can force keys to collide.
    */
   class SimpleObject implements Serializable
   {
      private Integer data;
      private int hashCode;

      public SimpleObject(int n)
      {
         data = new Integer(n);
      }

      public void setHashCode(int n)
      {
         hashCode = n;
      }

      public int hashCode()
      {
         return hashCode;
      }

      public boolean equals(Object otherObject)
      {
         if(otherObject instanceof SimpleObject)
            return (((SimpleObject)otherObject).getValue() == getValue());
         else return false;
      }

      public int getValue()
      {
         return data.intValue();
      }
   }

   /**
    * Writes its files into the working directory.
    */
   public void test()
   {
      put("Hi", "Hello");
      put("Bye", "Goodbye");

      System.out.println("Should give results:" + get("Hi") + " " + get("Bye"));
      System.out.println("Should give nulls:" + get("Hi2") + " " + get("Bye2"));
      //setup test number 2: three keys with the same hash code
      SimpleObject o = new SimpleObject(100);
      SimpleObject o2 = new SimpleObject(101); 
      SimpleObject o3 = new SimpleObject(102); 
      o.setHashCode(1);
      o2.setHashCode(1);
      o3.setHashCode(1);
      put(o, "one");
      put(o2, "two");
      // All three keys land in the same "-1.dat" file, yet each get returns its own value.
      put(o3, "three, compressed in same entry.");
      System.out.println(get(o) + " " + get(o2) + " " + get(o3));
   }

   public static void main(String[] args) throws Exception 
   {
      HashMapFile z = new HashMapFile();
      z.test();
   }
}
