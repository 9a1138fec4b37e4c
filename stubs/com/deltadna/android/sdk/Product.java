package com.deltadna.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Currency;

/**
 * Part of the deltaDNA SDK replacement: items, virtual currencies and a real currency, put into an
 * event or params as one JSON object.
 */
public class Product extends Params {

    /**
     * The amount in the currency's minor units, by its fraction digits: 4.99 USD is 499, 120 JPY
     * is 120.
     */
    public static int convertCurrency(DDNA ddna, String code, float amount) {

        int digits = Currency.getInstance(code).getDefaultFractionDigits();
        return Math.round(amount * (float) Math.pow(10, digits));
    }

    public Product addItem(String name, String type, int amount) {

        return add("items", "item", new Params().put("itemName", name).put("itemType", type).put("itemAmount", amount));
    }

    public Product addVirtualCurrency(String name, String type, int amount) {

        return add("virtualCurrencies", "virtualCurrency", new Params().put("virtualCurrencyName", name)
                .put("virtualCurrencyType", type).put("virtualCurrencyAmount", amount));
    }

    public Product setRealCurrency(String type, int amount) {

        put("realCurrency", new Params().put("realCurrencyType", type).put("realCurrencyAmount", amount));
        return this;
    }

    private Product add(String listKey, String key, Params value) {

        try {
            JSONArray list = json.optJSONArray(listKey);
            if (list == null) {
                list = new JSONArray();
                json.put(listKey, list);
            }
            list.put(new Params().put(key, value).json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
