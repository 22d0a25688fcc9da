package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 游戏接入配置，读取 assets/vigame_config.xml 根节点下的各个值
 */
public class ConfigVigame {
    public static final String CONFIG_FILE = "vigame_config.xml";
    private static ConfigVigame instance;
    private Element root;

    public static synchronized ConfigVigame getInstance() {
        if (instance == null) instance = new ConfigVigame();
        return instance;
    }

    private ConfigVigame() {
        try (InputStream in = CoreManager.getInstance().getContext().getAssets().open(CONFIG_FILE)) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            LogUtil.e("ConfigVigame", "load " + CONFIG_FILE + " failed", e);
        }
    }

    /** 配置中的节点，没有时为 null */
    public Element getElement(String key) {
        if (root == null) return null;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(key)) return (Element) n;
        }
        return null;
    }

    /** 配置值，没有时为空串 */
    public String getValue(String key) {
        Element e = getElement(key);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** 0 横屏，1 竖屏 */
    public int getScreenOrientation() {
        return "0".equals(getValue("orientation")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
