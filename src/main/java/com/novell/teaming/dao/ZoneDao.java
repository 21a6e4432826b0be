package com.novell.teaming.dao;

import java.util.List;

import org.kablink.teaming.domain.ZoneInfo;

/**
 * Lookups of the ZoneInfo records, one per zone. Each find returns null when nothing matches.
 */
public interface ZoneDao {

	List<ZoneInfo> findAllZoneInfo();

	ZoneInfo findZoneInfoByZoneId(Long zoneId);

	ZoneInfo findZoneInfoByZoneName(String zoneName);

	ZoneInfo findZoneInfoByVirtualHost(String virtualHost);
}
