/*
 * Maps the SDK's language codes to java.util.Locale values and picks a supported language from the
 * device locale. getLocale translates a stored code and hands null to getDeviceLocale.
 * getDeviceLocale also writes its choice into PangSdk's preferences through setLanguage, so
 * calling it can change the stored language and clear cached config.
 */
package com.dranoto.sdk;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    /**
     * These are the codes PangSdk stores; the two Chinese codes carry a country suffix, unlike
     * plain Locale.getLanguage() values.
     */
    public static final String KO = "ko";
    public static final String EN = "en";
    public static final String ZH_CN = "zh_CN";
    public static final String ZH_TW = "zh_TW";
    public static final String TH = "th";

    public static Locale getLocale(String language) {

        if (language == null) {
            return getDeviceLocale();
        }

        switch (language) {
            case KO:
                return Locale.KOREAN;
            case EN:
                return Locale.ENGLISH;
            case ZH_CN:
                return Locale.SIMPLIFIED_CHINESE;
            case ZH_TW:
                return Locale.TRADITIONAL_CHINESE;
            case TH:
                // Java has no Locale constant for Thai, so one is built from the bare language
                // code.
                return new Locale(TH);
        }

        // Any other non-null code, for example "fr", yields the JVM default locale rather than
        // Korean.
        return Locale.getDefault();
    }

    public static Locale getDeviceLocale() {

        Locale deviceLocale = Locale.getDefault();
        String language = deviceLocale.getLanguage();
        Locale SDKLocale = null;

        if (TextUtils.isEmpty(language)) {
            // 언어 설정 이슈로 value값이 빈값으로 올 때가 있을 수 있다 기본값 ko
            SDKLocale = Locale.KOREAN;
            PangSdk.getInstance().setLanguage(KO);
        } else if (language.equals(TH)) {
            // 태국어 지원
            SDKLocale = new Locale(TH);
            PangSdk.getInstance().setLanguage(TH);
        } else if (language.equals(Locale.CHINESE.getLanguage())) {

            // zh 에 해당되어도 country에 따라 중국 번체 & 간체 구분
            if (Locale.TRADITIONAL_CHINESE.getCountry().equals(deviceLocale.getCountry())) {
                SDKLocale = Locale.TRADITIONAL_CHINESE;
                PangSdk.getInstance().setLanguage(ZH_TW);
            } else {
                SDKLocale = Locale.SIMPLIFIED_CHINESE;
                PangSdk.getInstance().setLanguage(ZH_CN);
            }
        } else if (language.equals(EN)) {
            SDKLocale = Locale.ENGLISH;
            PangSdk.getInstance().setLanguage(EN);
        } else {
            SDKLocale = Locale.KOREAN; // 지원하는 나라 외에는 기본값을 한국어로 설정
            PangSdk.getInstance().setLanguage(KO);
        }

        return SDKLocale;
    }
}
