/*
 * Filled once in the static initializer, then wrapped unmodifiable, so any later put throws
 * UnsupportedOperationException.
 */
package com.galnotra.sdk.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 货币代码（ISO 4217）-> 货币符号
 */
public final class SymbolMapping {

    /**
     * Lookup is case-sensitive: "usd" or an unlisted code returns null.
     */
    public static final Map<String, String> currencyToSymbol;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("USD", "$");
        map.put("EUR", "€");
        map.put("GBP", "£");
        map.put("JPY", "¥");
        // CNY shares "¥" with JPY, so the symbol alone can't identify the currency.
        map.put("CNY", "¥");
        // Dollar currencies other than USD carry a prefix such as HK$ or S$ to stay distinct from
        // plain $.
        map.put("HKD", "HK$");
        map.put("TWD", "NT$");
        map.put("KRW", "₩");
        map.put("VND", "₫");
        map.put("THB", "฿");
        map.put("PHP", "₱");
        map.put("IDR", "Rp");
        map.put("MYR", "RM");
        map.put("SGD", "S$");
        map.put("INR", "₹");
        map.put("RUB", "₽");
        map.put("TRY", "₺");
        map.put("BRL", "R$");
        map.put("MXN", "MX$");
        map.put("CAD", "CA$");
        map.put("AUD", "A$");
        map.put("NZD", "NZ$");
        // CHF, SAR and AED map to their own code rather than a symbol.
        map.put("CHF", "CHF");
        map.put("SAR", "SAR");
        map.put("AED", "AED");
        currencyToSymbol = Collections.unmodifiableMap(map);
    }

    private SymbolMapping() {
    }
}
