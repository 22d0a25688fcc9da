package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 读取广告配置（assets/ad_config.xml：source 为平台，position 为广告位），按平台名创建各平台适配器，
 * 在第一个 Activity 上初始化适配器、交给它平台配置并加载各广告位；保存广告位、适配器与各 Activity 的广告容器
 */
public class SDKManager {
    private static final String TAG = "ad-manager";
    public static final String CONFIG_FILE = "ad_config.xml";
    /** 各平台适配器的类名，创建后按 BaseAdapter.getName() 登记；不在构建中的跳过 */
    static final List<String> ADAPTER_CLASSES = new ArrayList<>(Collections.singletonList("com.brilavan.huawei.adapter.HuaweiAdapter"));
    private static final SDKManager instance = new SDKManager();

    private final Map<String, BaseAdapter> adapters = new LinkedHashMap<>();
    private final List<ADSourceParam> sources = new ArrayList<>();
    private final Map<Integer, ADParam> mAdParamMap = new LinkedHashMap<>();
    private final Map<Activity, ADContainer> containers = new HashMap<>();
    private boolean started;
    /** 广告所在的游戏 Activity：广告在它上面启动，它销毁后由下一个创建的接替；SDK 自己的界面不替换它 */
    private Activity activity;

    public static SDKManager getInstance() {
        return instance;
    }

    void createAdapters() {
        adapters.clear();
        for (String className : ADAPTER_CLASSES) {
            try {
                BaseAdapter adapter = (BaseAdapter) Class.forName(className).newInstance();
                adapters.put(adapter.getName(), adapter);
                LogUtil.i(TAG, "adapter " + adapter.getName() + " created");
            } catch (Throwable e) {
                LogUtil.i(TAG, "adapter " + className + " not available: " + e);
            }
        }
    }

    Collection<BaseAdapter> getAdapters() {
        return adapters.values();
    }

    /** 读取广告配置；已有 Activity 时立即开始加载 */
    void init() {
        sources.clear();
        mAdParamMap.clear();
        started = false;
        activity = null;
        try (InputStream in = getApplication().getAssets().open(CONFIG_FILE)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                if ("source".equals(e.getNodeName())) {
                    sources.add(new ADSourceParam(e.getAttribute("platform"), e.getAttribute("appId")));
                } else if ("position".equals(e.getNodeName())) {
                    HashMap<String, String> values = new HashMap<>();
                    NamedNodeMap attrs = e.getAttributes();
                    for (int i = 0; i < attrs.getLength(); i++) {
                        values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
                    }
                    ADParam param = new ADParam(mAdParamMap.size(), values);
                    mAdParamMap.put(param.getId(), param);
                }
            }
            LogUtil.i(TAG, CONFIG_FILE + ": " + sources.size() + " sources, " + mAdParamMap.size() + " positions");
        } catch (Exception e) {
            LogUtil.e(TAG, "load " + CONFIG_FILE + " failed", e);
        }
        start(CoreManager.getInstance().getCurrentActivity());
    }

    /** 初始化配置中的各平台适配器并加载它的广告位 */
    void start(Activity activity) {
        if (this.activity == null) this.activity = activity;
        if (started || activity == null) return;
        started = true;
        for (ADSourceParam source : sources) {
            BaseAdapter adapter = getAdapterByName(source.getPlatformName());
            if (adapter == null) {
                LogUtil.e(TAG, "no adapter for platform " + source.getPlatformName());
                continue;
            }
            if (!adapter.init(activity)) {
                LogUtil.e(TAG, "adapter " + adapter.getName() + " init failed");
                continue;
            }
            adapter.loadAdSource(source);
            for (ADParam param : mAdParamMap.values()) {
                if (source.getPlatformName().equals(param.getPlatformName())) loadAD(param);
            }
        }
    }

    void loadAD(ADParam param) {
        BaseAdapter adapter = getAdapterByName(param.getPlatformName());
        if (adapter == null) {
            param.setStatusLoadFail("-1", "no adapter for platform " + param.getPlatformName());
            return;
        }
        param.setStatusLoading();
        adapter.loadAD(param);
    }

    ADParam getADParam(String positionName) {
        for (ADParam param : mAdParamMap.values()) {
            if (param.getPositionName().equals(positionName)) return param;
        }
        return null;
    }

    public ADParam getAdParam(int id) {
        return mAdParamMap.get(id);
    }

    public Map<Integer, ADParam> getMAdParamMap() {
        return mAdParamMap;
    }

    public BaseAdapter getAdapterByName(String name) {
        return adapters.get(name);
    }

    /** 广告位的原生数据：平台交来的，或适配器现取的 */
    public NativeData getNativeData(ADParam adParam) {
        NativeData data = adParam.getNativeData();
        if (data == null) {
            BaseAdapter adapter = getAdapterByName(adParam.getPlatformName());
            if (adapter != null) data = adapter.getNativeAd(adParam);
        }
        return data;
    }

    /** 当前 Activity 的广告容器，没有 Activity 时为 null */
    public ADContainer getADContainer(ADParam adParam) {
        Activity activity = getCurrentActivity();
        if (activity == null) return null;
        ADContainer container = containers.get(activity);
        if (container == null) {
            container = new ADContainer(activity);
            containers.put(activity, container);
        }
        return container;
    }

    void removeADContainer(Activity activity) {
        containers.remove(activity);
        if (this.activity == activity) this.activity = null;
    }

    public void addADView(View view, String adType) {
        ADContainer container = getADContainer(null);
        if (container != null) container.addADView(view, adType);
    }

    public ViewGroup getLayout(String name) {
        ADContainer container = getADContainer(null);
        return container == null ? null : container.getLayout(name);
    }

    public Application getApplication() {
        return CoreManager.getInstance().getApplication();
    }

    public Activity getCurrentActivity() {
        return activity;
    }
}
