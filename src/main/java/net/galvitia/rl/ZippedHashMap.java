package net.galvitia.rl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A GZIP-compressed hashmap.  When a value is put() into the map, the HashMap it's
 * contained in is compressed and stored.  This integration with
 * your code is right now sticky -- hashCode() and equals() need to be
 * overridden to generate an identical hash for those objects that should
 * be GZIP compressed in the same hash entry.
 */
public class ZippedHashMap extends HashMap
{
	/**
	 * Holds the data: each key is a key's hash code as an Integer, and each value is a
	 * GZIP-compressed, serialized HashMap of every key/value pair sharing that hash code.
	 */
	HashMap entries = new HashMap();
	
	/**
	 * Constructor.
	 * @param numStates the (estimated) number of States this hashmap will be containing
	 */
	public ZippedHashMap(int numStates)
	{
	}
	
	public ZippedHashMap()
	{
		super();
	}

	public Object put(Object key, Object value)
	{
		// Keys with equal hashCode() share one compressed bucket. equals() then tells them apart
		// inside the unpacked map.
		Object zipEntryKey = new Integer(key.hashCode());
		
		try
		{
			HashMap map = null;
			
			try
			{
				byte buffer[] = (byte[])entries.get(new Integer(key.hashCode()));
				ByteArrayInputStream bi = new ByteArrayInputStream(buffer);
				ObjectInputStream oi = new ObjectInputStream(new GZIPInputStream(bi));
				
				map = (HashMap)oi.readObject();
				oi.close();
			}
			catch (Exception e)
			{
				// A bucket not stored yet lands here too, because the null array fails the read.
				// Any unreadable bucket is replaced by a new empty map.
				map = new HashMap();
			}
			
			map.put(key, value);
			
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(new GZIPOutputStream(bo));
			
			oo.writeObject(map);
			// close() finishes the GZIP stream, so bo holds complete compressed data before
			// toByteArray() is called.
			oo.close();
			
			// The whole bucket is serialized and compressed again on every put, so the cost grows
			// with the number of keys sharing a hash code.
			entries.put(zipEntryKey, bo.toByteArray());
		}
		catch (Exception e)
		{
			// A key or value that can not be serialized is not stored, and the caller is told so.
			throw new RuntimeException("ZippedHashMap could not store the entry for key " + key, e);
		}
			
		// Always returns null, never the value previously stored under the key.
		return null;
	}
	
	/**
	 * Returns null for an absent key, an absent bucket, a stored null value or any read failure,
	 * and these cases cannot be told apart.
	 */
	public Object get(Object key)
	{
		try
		{
			Object zipEntryKey = new Integer(key.hashCode());
			
			// Retrieve compressed HashMap that holds this key/value
			ByteArrayInputStream bi = new ByteArrayInputStream(
				(byte[])entries.get(zipEntryKey));
				
			if (bi == null)
				return null;
				
			ObjectInputStream oi = new ObjectInputStream(new GZIPInputStream(bi));
			HashMap map = (HashMap)oi.readObject();
			oi.close();
				
			if (map == null)
				return null;
			
			return map.get(key);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Reads back the bucket stored under a hash code, or null when there is none.
	 */
	private HashMap unzip(Object zipEntryKey)
	{
		byte buffer[] = (byte[])entries.get(zipEntryKey);
		if (buffer == null)
			return null;
		try
		{
			ObjectInputStream oi = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(buffer)));
			HashMap map = (HashMap)oi.readObject();
			oi.close();
			return map;
		}
		catch (Exception e)
		{
			throw new RuntimeException("ZippedHashMap could not read a bucket", e);
		}
	}

	/**
	 * All entries unpacked into one plain map. The views below are taken from this copy, so a
	 * change made through them does not reach this map.
	 */
	private HashMap unzipAll()
	{
		HashMap all = new HashMap();
		for (Iterator i = entries.keySet().iterator(); i.hasNext(); )
			all.putAll(unzip(i.next()));
		return all;
	}

	// The entries live in the buckets, not in the inherited table, so the queries below read
	// the buckets.
	public int size()
	{
		return unzipAll().size();
	}

	public boolean isEmpty()
	{
		return entries.isEmpty();
	}

	public void clear()
	{
		entries.clear();
	}

	public Set keySet()
	{
		return unzipAll().keySet();
	}

	public Collection values()
	{
		return unzipAll().values();
	}

	public Set entrySet()
	{
		return unzipAll().entrySet();
	}

	public boolean containsKey(Object key)
	{
		HashMap map = unzip(new Integer(key.hashCode()));
		return map != null && map.containsKey(key);
	}

	/**
	 * Takes the key out of its bucket and stores the rest of the bucket again.
	 */
	public Object remove(Object key)
	{
		Object zipEntryKey = new Integer(key.hashCode());
		HashMap map = unzip(zipEntryKey);
		if (map == null || !map.containsKey(key))
			return null;
		Object removed = map.remove(key);
		entries.remove(zipEntryKey);
		for (Iterator i = map.keySet().iterator(); i.hasNext(); )
		{
			Object k = i.next();
			put(k, map.get(k));
		}
		return removed;
	}

	/**
	 * The hash code is set separately from the value, so test() can force different values into
	 * one bucket. Equality compares the wrapped int values only.
	 */
	class SimpleObject implements Serializable
	{
		private int hashCode;
		private Integer data;
		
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
			if (otherObject instanceof SimpleObject)
			{
				return ((SimpleObject)otherObject).getValue() == getValue();
			}
			else return false;
		}
		
		public int getValue()
		{
			return data;
		}
	}
	
	/**
	 * Puts three objects with hash code 1 but different values into one bucket, then reads each
	 * back separately.
	 */
	public void test()
	{
		put("Hi", "Hello");
		put("Bye", "Goodbye");
		System.out.println(get("Hi") + " " + get("Bye"));
		System.out.println(get("Hi2") + " " + get("Bye2"));
		
		SimpleObject o1 = new SimpleObject(100);
		SimpleObject o2 = new SimpleObject(101);
		SimpleObject o3 = new SimpleObject(102);
		
		o1.setHashCode(1);
		o2.setHashCode(1);
		o3.setHashCode(1);
		
		put(o1, "one");
		put(o2, "two");
		put(o3, "three, compressed in same entry.");
		
		System.out.println(get(o1) + " " + get(o2) + " " + get(o3));
	}
	
	public static void main(String args[]) throws Exception
	{
		ZippedHashMap z = new ZippedHashMap();
		
		z.test();
	}
}
