/*
 * Lists five sorter actions as plain constants with no fields or methods.
 */
package com.brabemex.sorter;

public enum SorterAction
{
	SORT,
	TAKE_SIMILAR,
	DEPOSIT_SIMILAR,
	DUMP_TO_CONTAINER,
	DUMP_TO_PLAYER
}
