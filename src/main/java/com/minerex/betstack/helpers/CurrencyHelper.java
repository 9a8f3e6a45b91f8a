/*
 * Looks up the display symbol for a currency code, using a locale that the JDK ties to that
 * currency. The lookup table is built once, when the class loads, from every available locale.
 */
package com.minerex.betstack.helpers;

import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class CurrencyHelper
{
	public static SortedMap<Currency, Locale> currencyLocaleMap;

	static
	{
		// The map is ordered by currency code. When several locales share a currency, the last
		// locale seen wins, because put replaces the earlier entry.
		currencyLocaleMap = new TreeMap<>(
			(c1, c2) -> c1.getCurrencyCode().compareTo(c2.getCurrencyCode()));

		for (Locale locale : Locale.getAvailableLocales())
		{
			// Locales whose currency can't be resolved throw here and are skipped, so they never
			// enter the map.
			try
			{
				Currency currency = Currency.getInstance(locale);
				currencyLocaleMap.put(currency, locale);
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public static String getCurrencySymbol(String currencyCode)
	{
		Currency cur = Currency.getInstance(currencyCode);
		return cur.getSymbol(currencyLocaleMap.get(cur));
	}
}
