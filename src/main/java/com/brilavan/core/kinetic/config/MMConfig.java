package com.brilavan.core.kinetic.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * MMChnl 渠道开关，xml 根节点下每个子节点为一个键值
 */
public class MMConfig {
    private final HashMap<String, String> values = new HashMap<>();

    public static MMConfig createFromXml(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            return createFromElement(root);
        } catch (Exception e) {
            return null;
        }
    }

    public static MMConfig createFromElement(Element root) {
        MMConfig config = new MMConfig();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) config.values.put(n.getNodeName(), n.getTextContent().trim());
        }
        return config;
    }

    public String getValue(String key, String defValue) {
        String v = values.get(key);
        return v == null ? defValue : v;
    }
}
