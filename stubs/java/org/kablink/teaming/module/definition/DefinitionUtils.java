// Stand-in for the host application's DefinitionUtils (not in this repository): only the members this project uses.
package org.kablink.teaming.module.definition;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class DefinitionUtils {

	/**
	 * The values of the element's own properties of that name, in document order, from
	 * &lt;properties&gt;&lt;property name="..." value="..."/&gt;&lt;/properties&gt; under the element.
	 */
	public static List<String> getPropertyValueList(Element element, String propertyName) {
		List<String> values = new ArrayList<String>();
		for (Element properties : element.elements("properties")) {
			for (Element property : properties.elements("property")) {
				String value = property.attributeValue("value");
				if (propertyName.equals(property.attributeValue("name")) && value != null)
					values.add(value);
			}
		}
		return values;
	}
}
