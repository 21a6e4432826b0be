// Stand-in for the host application's FunctionManager (not in this repository): only the members this project uses.
package org.kablink.teaming.security.function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.dao.CoreDao;

public class FunctionManager {

	private CoreDao coreDao;

	public CoreDao getCoreDao() {
		return coreDao;
	}

	public void setCoreDao(CoreDao coreDao) {
		this.coreDao = coreDao;
	}

	/** The role of that name in the zone, or null. */
	public Function findFunctionByName(Long zoneId, String name) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", zoneId);
		params.put("name", name);
		List result = getCoreDao().loadObjects(
				"from org.kablink.teaming.security.function.Function f where f.zoneId=:zoneId and f.name=:name order by f.id",
				params, 1);
		return result.isEmpty() ? null : (Function) result.get(0);
	}

	public void deleteFunctions(Long zoneId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", zoneId);
		getCoreDao().executeUpdate("delete from org.kablink.teaming.security.function.Function where zoneId=:zoneId", params);
	}
}
