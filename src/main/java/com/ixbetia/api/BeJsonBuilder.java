/*
 * Maps a model class to a new parser instance by comparing the Class object against nine known
 * model types in turn, so each call builds a fresh parser. The comparison is by identity, so a
 * subclass of a listed model finds no match, and neither does a null argument; both, like any
 * unlisted class, return null.
 */
package com.ixbetia.api;

import com.ixbetia.model.Ad;
import com.ixbetia.model.Album;
import com.ixbetia.model.AliPayModel;
import com.ixbetia.model.Classification;
import com.ixbetia.model.LoginInfo;
import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
import com.ixbetia.model.VideoList;
import com.ixbetia.model.WxPayModel;

/**
 * Hands out the BeJson parser for a model class. A class without a parser gives null.
 */
public class BeJsonBuilder {

	@SuppressWarnings("unchecked")
	public static <T> BeJson<T> builder(Class<T> clazz) {
		BeJson<?> beJson = null;
		if (clazz == Music.class) {
			beJson = new MusicBejson();
		} else if (clazz == Album.class) {
			beJson = new AlbumBejson();
		} else if (clazz == Singer.class) {
			beJson = new SingerBejson();
		} else if (clazz == Classification.class) {
			beJson = new ClassificationBejson();
		} else if (clazz == VideoList.class) {
			beJson = new VideoListBejson();
		} else if (clazz == Ad.class) {
			beJson = new AdBejson();
		} else if (clazz == LoginInfo.class) {
			beJson = new LoginInfoBejson();
		} else if (clazz == WxPayModel.class) {
			beJson = new WxPayModelBejson();
		} else if (clazz == AliPayModel.class) {
			beJson = new AliPayModelBejson();
		}
		// The cast is unchecked, and nothing here checks that the chosen parser produces T, so
		// each branch added must pair a class with its own parser.
		return (BeJson<T>) beJson;
	}
}
