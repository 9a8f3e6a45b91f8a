/*
 * Splits two sets into items only in the second (setNew), items in both (setUpdate) and items only
 * in the first (setDelete).
 */
package com.minerex.betstack.helpers;

import java.util.HashSet;

public class Triple<T>
{
	public HashSet<T> setNew = new HashSet<>();
	public HashSet<T> setUpdate = new HashSet<>();
	public HashSet<T> setDelete = new HashSet<>();

	public static <T> Triple<T> newUpdateDelete(HashSet<T> set1, HashSet<T> set2)
	{
		Triple<T> result = new Triple<>();
		// Example: set1 {a,b} and set2 {b,c} give setNew {c}, setUpdate {b} and setDelete {a}.
		result.setNew.addAll(set2);

		for (T item : set1)
		{
			if (set2.contains(item))
			{
				result.setUpdate.add(item);
				result.setNew.remove(item);
			}
			else
			{
				result.setDelete.add(item);
			}
		}

		return result;
	}
}
