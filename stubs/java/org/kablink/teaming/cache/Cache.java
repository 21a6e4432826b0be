// Stand-in for the host application's Cache (not in this repository): only the members this project uses.
package org.kablink.teaming.cache;

import java.util.Map;

public interface Cache {

	public Object get(String key);

	public Map<String, Object> getMulti(String... keys);

	public void set(String key, int cacheTimeSeconds, Object value);

	public void delete(String key);
}
