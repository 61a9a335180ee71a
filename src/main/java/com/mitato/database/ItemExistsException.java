/*
 * Checked exception with no message or fields, thrown to signal an item exists.
 */
package com.mitato.database;

public class ItemExistsException extends Exception
{
}
