// Stand-in for the APICloud engine's app info (the engine can't be had here): reads the features of
// the app's config.xml, <feature name="..."><param name="..." value="..."/></feature>.
package com.uzmap.pkg.uzcore.uzmodule;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppInfo {
	private final Element mWidget;

	public AppInfo(File configXml) throws Exception {
		mWidget = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configXml).getDocumentElement();
	}

	public String getFeatureValue(String feature, String param) {
		NodeList features = mWidget.getElementsByTagName("feature");
		for (int i = 0; i < features.getLength(); i++) {
			Element f = (Element) features.item(i);
			if (!feature.equals(f.getAttribute("name"))) {
				continue;
			}
			NodeList params = f.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				Element p = (Element) params.item(j);
				if (param.equals(p.getAttribute("name"))) {
					return p.getAttribute("value");
				}
			}
		}
		return null;
	}
}
