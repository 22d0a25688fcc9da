package com.brilavan.pay.manager;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 计费信息，读取支付插件在 assets 中的计费文件：根节点下的值（company、appid、appkey 等）与各个 feeitem 计费点
 */
public class FeeInfo {
    private final HashMap<String, String> values = new HashMap<>();
    private final List<FeeItem> feeItems = new ArrayList<>();

    /** 读取失败时返回 null */
    public static FeeInfo load(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            FeeInfo info = new FeeInfo();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                if ("feeitem".equals(e.getNodeName())) {
                    info.feeItems.add(new FeeItem(Integer.parseInt(e.getAttribute("id")), Integer.parseInt(e.getAttribute("price")),
                            e.getAttribute("code"), e.getAttribute("desc")));
                } else {
                    info.values.put(e.getNodeName(), e.getTextContent().trim());
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** 计费点编号相同，且价格大于 0 时价格也相同的计费点；没有时为 null */
    public FeeItem getFeeItem(int payId, int payPrice) {
        for (FeeItem item : feeItems) {
            if (item.id == payId && (payPrice <= 0 || item.price == payPrice)) return item;
        }
        return null;
    }

    public List<FeeItem> getFeeItemList() {
        return feeItems;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public String getCompany() {
        return getValue("company");
    }

    public String getAppId() {
        return getValue("appid");
    }

    public String getAppKey() {
        return getValue("appkey");
    }

    public static class FeeItem {
        private final int id;
        private final int price;
        private final String code;
        private final String desc;

        FeeItem(int id, int price, String code, String desc) {
            this.id = id;
            this.price = price;
            this.code = code;
            this.desc = desc;
        }

        public int getID() {
            return id;
        }

        public int getPrice() {
            return price;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
