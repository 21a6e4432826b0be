/*
 * Looks up ZoneInfo records by id, zone name or virtual host through the core DAO, which must be
 * set before any find is called. Name and host lookups share one query builder that binds the
 * searched value as a named parameter. A null argument returns null without querying.
 */
package com.novell.teaming.dao.impl;

import com.novell.teaming.dao.ZoneDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.ZoneInfo;

/**
 * Reads ZoneInfo records through the core DAO. Names and hosts are matched exactly as stored.
 */
public class ZoneDaoImpl implements ZoneDao {

	private CoreDao coreDao;

	protected CoreDao getCoreDao() {
		return coreDao;
	}

	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	@Override
	public List<ZoneInfo> findAllZoneInfo() {
		return getCoreDao().loadObjects("from org.kablink.teaming.domain.ZoneInfo z order by z.zoneId", null, 0);
	}

	@Override
	public ZoneInfo findZoneInfoByZoneId(Long zoneId) {
		if (zoneId == null)
			return null;
		return (ZoneInfo) getCoreDao().load(ZoneInfo.class, zoneId);
	}

	@Override
	public ZoneInfo findZoneInfoByZoneName(String zoneName) {
		return findOne("zoneName", zoneName);
	}

	@Override
	public ZoneInfo findZoneInfoByVirtualHost(String virtualHost) {
		return findOne("virtualHost", virtualHost);
	}

	private ZoneInfo findOne(String property, String value) {
		if (value == null)
			return null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("value", value);
		// The property name goes into the query text, and the value is bound as ":value". The
		// limit of 1 with "order by zoneId" keeps the lowest-id row when several match. An empty
		// result gives null.
		List result = getCoreDao().loadObjects("from org.kablink.teaming.domain.ZoneInfo z where z." + property
				+ "=:value order by z.zoneId", params, 1);
		return result.isEmpty() ? null : (ZoneInfo) result.get(0);
	}
}
