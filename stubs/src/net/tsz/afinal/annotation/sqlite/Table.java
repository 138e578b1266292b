/*
 * Stand-in for afinal's table-name annotation, which can't be had here. FinalDb reads a class's
 * rows from the table named here; without it the table is the class's full name with '.'
 * replaced by '_'. DowningMusicItem needs it to share tb_downloadtaskmusic with the raw SQL in
 * DownLoadMongolMusic.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
