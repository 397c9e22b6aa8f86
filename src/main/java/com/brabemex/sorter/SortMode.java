/*
 * Defines three sort modes that can be parsed from a config string, cycled in a fixed order, and
 * shown as a one-character symbol or a translation key.
 */
package com.brabemex.sorter;

public enum SortMode
{
	CATEGORY,
	ID,
	QUANTITY;

	/**
	 * Matching ignores case, and "quantita" is also accepted for QUANTITY; any other value,
	 * including null, falls back to CATEGORY, so "name" yields CATEGORY.
	 */
	public static SortMode fromConfig(String value)
	{
		if("id".equalsIgnoreCase(value))
			return ID;
		if("quantity".equalsIgnoreCase(value) || "quantita".equalsIgnoreCase(value))
			return QUANTITY;
		return CATEGORY;
	}

	/**
	 * Cycles CATEGORY, ID, QUANTITY and back again, so three calls return to the starting mode.
	 */
	public SortMode next()
	{
		return switch(this)
		{
			case CATEGORY -> ID;
			case ID -> QUANTITY;
			case QUANTITY -> CATEGORY;
		};
	}

	public String symbol()
	{
		return switch(this)
		{
			case CATEGORY -> "C";
			case ID -> "#";
			case QUANTITY -> "Q";
		};
	}

	public String translationKey()
	{
		return switch(this)
		{
			case CATEGORY -> "brabemex.sorter.mode.category";
			case ID -> "brabemex.sorter.mode.id";
			case QUANTITY -> "brabemex.sorter.mode.quantity";
		};
	}
}
