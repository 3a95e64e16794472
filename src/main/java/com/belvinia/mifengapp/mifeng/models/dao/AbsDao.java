/*
 * Base class for the DAOs. It holds the SQLiteDatabase that each subclass queries, converts values
 * to and from JSON through one shared mapper, and offers a helper that joins SQL fragments into a
 * single string.
 */
package com.belvinia.mifengapp.mifeng.models.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.qualeto.common.json.JacksonMapper;
import com.qualeto.common.json.JacksonMapper.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Things common to all DAOs
 */
public abstract class AbsDao {
	protected static final Logger logger = LoggerFactory.getLogger(AbsDao.class);

	protected SQLiteDatabase db;
	/**
	 * This field is static and every constructor call replaces it, so the static JSON helpers work
	 * only after at least one DAO has been constructed.
	 */
	private static JacksonMapper jacksonMapper;

	public AbsDao(SQLiteDatabase db) {
		this.db = db;
		jacksonMapper = AppFacade.instance().getJacksonMapper();
	}
	
	/**
	 * Returns null when parsing fails, because the error is logged and not thrown; the other two
	 * JSON helpers behave the same way.
	 */
	protected static <T> T fromJson(String json, Class<T> clazz) {
		T t = null;
		try {
			 t = jacksonMapper.fromJson(json, clazz);
		} catch (JsonParseException e) {
			logger.error(e.toString(), e);
		}
		return t;
	}
	
	protected static <V> String toJson(V value) {
		String json = null;
		try {
			json = jacksonMapper.toJson(value);
		} catch (JsonParseException e) {
			logger.error(e.toString(), e);
		}
		return json;
	}
	
	protected static <T> T fromJson(String json, TypeReference<T> typeReference) {
		T t = null;
		try {
			t = jacksonMapper.fromJson(json, typeReference);
		} catch (JsonParseException e) {
			logger.error(e.toString(), e);
		}
		
		return t;
	}
	
	/**
	 * Appends each part's string form in order and adds no spaces, e.g. ("SELECT * FROM ",
	 * "topic") gives "SELECT * FROM topic".
	 */
	protected String getSql(Object... sqlParts) {
		StringBuilder sb = new StringBuilder();
		for (Object sqlPart : sqlParts) {
			sb.append(sqlPart);
		}
		return sb.toString();
	}
}
