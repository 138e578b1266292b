/*
 * Converts a T to ContentValues for writes and rebuilds one from a Cursor row.
 */
package com.ixbetia.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DBBuilder<T>  
{ 
    public abstract ContentValues deconstruct(T set);
    public abstract  T build(Cursor cursor);  
}
