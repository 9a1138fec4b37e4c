/*
 * Builds deltaDNA events one at a time for Bridge's calls and sends them only when
 * setEnabledWithCountryCode matched a fixed list of countries. An event starts with createEvent.
 * Params go to the innermost nested object that is open on paramsStack, or to the event if none is
 * open. createComplexObject and addComplexObject open and close these nesting levels, and
 * createProduct and addProduct do the same for a product. recordEvent sends the event. The country
 * flag starts false and gates each SDK call, while building an event stays local either way.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.Params;
import com.deltadna.android.sdk.Product;
import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.LinkedList;
import java.util.List;

public class AnalyticsAndroid {

    /**
     * The singleton is created on the first getInstance call.
     */
    private static AnalyticsAndroid instance = null;

    private Event currentEvent = null;
    private Product currentProduct = null;
    /**
     * The last element is the innermost open nested object, and params are added to it before the
     * event.
     */
    private List<Params> paramsStack = new LinkedList<>();

    private boolean enabledByCountry = false;

    protected AnalyticsAndroid() {}

    public static AnalyticsAndroid getInstance () {

        if (instance == null) {

            instance = new AnalyticsAndroid();
        }

        return instance;
    }

    public void setEnabledWithCountryCode(String countryCode) {

        boolean enabled = false;

        // Matching is exact and case-sensitive, so "us" or "USA" leave it disabled. A null code
        // throws NullPointerException.
        enabled  |=  countryCode.equals("AU");
        enabled  |=  countryCode.equals("CA");
        enabled  |=  countryCode.equals("DK");
        enabled  |=  countryCode.equals("FR");
        enabled  |=  countryCode.equals("DE");
        enabled  |=  countryCode.equals("NL");
        enabled  |=  countryCode.equals("NO");
        enabled  |=  countryCode.equals("SE");
        enabled  |=  countryCode.equals("GB");
        enabled  |=  countryCode.equals("US");
        enabled  |=  countryCode.equals("JP");
        enabled  |=  countryCode.equals("KR");

        enabled  |=  countryCode.equals("ES");

        // This replaces the previous value, so a later call with an unlisted code turns the SDK
        // calls off.
        enabledByCountry = enabled;
    }

    public boolean isEnabledByCountry() {

        return enabledByCountry;
    }

    public void start(String productionEnvironmentKey, String productionAPIURL, String productionSecondaryURL) {

        if (isEnabledByCountry()) DDNA.instance().startSdk(productionEnvironmentKey, productionAPIURL, productionSecondaryURL);
    }

    public void createEvent(String name) {

        // Any event that was built but not recorded is discarded.
        currentEvent = new Event<>(name);
    }

    public void addParam(String key, Object value) {

        // A param goes to the innermost open object, otherwise to the current event, and it is
        // dropped if neither exists.
        if (paramsStack.size() > 0) {

            Params params =  paramsStack.get(paramsStack.size() - 1);
            params.put(key, value);
        } else if (currentEvent != null) {

            currentEvent.putParam(key, value);
        }
    }

    public void createComplexObject() {

        Params params = new Params();
        paramsStack.add(params);
    }

    public void addComplexObject(String key) {

        if (paramsStack.size() > 0) {

            Params params =  paramsStack.get(paramsStack.size() - 1);

            // This closes the innermost object. It is attached under key to its parent if one is
            // open, and to the event otherwise. For example, create, create,
            // addComplexObject("b"), addComplexObject("a") nests b inside a inside the event.
            if (paramsStack.size() > 1) {

                Params parentParams =  paramsStack.get(paramsStack.size() - 2);
                parentParams.put(key, params);
            } else {

                currentEvent.putParam(key, params);
            }

            // The object is popped only after it is attached, so the next params go back to its
            // parent.
            paramsStack.remove(paramsStack.size() - 1);
        }
    }

    public void createProduct() {

        currentProduct = new Product();
    }

    public void addItem(String name, String type, int count) {

        if (currentProduct != null) {

            currentProduct.addItem(name, type, count);
        }
    }

    public void addVirtualCurrency(String name, String type, int amount) {

        if (currentProduct != null) {

            currentProduct.addVirtualCurrency(name, type, amount);
        }
    }

    public void setRealCurrency(String currency, float amount) {

        if (currentProduct != null && isEnabledByCountry()) {

            // The SDK's convertCurrency turns the float amount into the int the product stores.
            // When the SDK calls are off, no real currency is set.
            int convertedAmount = Product.convertCurrency(DDNA.instance(), currency, amount);
            currentProduct.setRealCurrency(currency, convertedAmount);
        }
    }

    public void addProduct(String key) {

        if (currentProduct != null) {

            if (paramsStack.size() > 0) {

                Params params =  paramsStack.get(paramsStack.size() - 1);
                params.put(key, currentProduct);
            } else if (currentEvent != null) {

                currentEvent.putParam(key, currentProduct);
            }

            // The product is cleared after attaching, so addItem and the currency setters are
            // ignored until the next createProduct.
            currentProduct = null;
        }
    }

    public void recordEvent() {

        if (currentEvent != null) {

            if (isEnabledByCountry()) DDNA.instance().recordEvent(currentEvent);
            // The event is cleared even when the SDK calls are off, so the next event always
            // starts fresh.
            currentEvent = null;
        }
    }

    public void upload() {

        if (isEnabledByCountry()) DDNA.instance().upload();
    }

    public boolean isBackgroundEventUpload() {

        if (isEnabledByCountry()) {

            return DDNA.instance().getSettings().backgroundEventUpload();
        }

        return false;
    }

    public void setBackgroundEventUpload(boolean enabled) {

        if (isEnabledByCountry()) DDNA.instance().getSettings().setBackgroundEventUpload(enabled);
    }

    public String getUserId() {

        if (isEnabledByCountry()) {

            return DDNA.instance().getUserId();
        } else {

            return "";
        }
    }

    public void requestABTestUser() {

        if (isEnabledByCountry()) {

            // This requests the "Start_Game" decision point. Native code receives the response
            // JSON as a string, or "" when there is no response or it has no JSON. onError only
            // logs, so native code gets no callback in that case.
            DDNA.instance().requestEngagement("Start_Game", new EngageListener<Engagement>() {
                @Override
                public void onCompleted(Engagement response) {

                    if (response != null && response.getJson() != null) {

                        String json = response.getJson().toString();
                        if (null == json) {

                            json = "";
                        }

                        Bridge.javaDDNADidRequestUser(json);
                    } else {

                        Bridge.javaDDNADidRequestUser("");
                    }
                }
                @Override
                public void onError(Throwable e) {
                    Log.d("NINJA DASH", "DDNA Engagement not successful");
                }
            });
        }
    }
}
