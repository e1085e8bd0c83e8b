/*
 * Maps between the app's supported languages, their display names and Locale objects, and applies
 * the chosen locale to a Context. The language name saved in DownloadSettings drives getLocale,
 * and getLocale feeds both updateLanguage and wrapContext. updateLanguage changes the given
 * context's resources and the default Locale in place. wrapContext sets the default LocaleList and
 * returns a new context that carries the locale.
 */
package pin.pinterest.downloader.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.DownloadSettings;

import pin.pinterest.downloader.bean.LanguageItem;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

/**
 * change program language
 *
 */
public class ChangeLanguageUtil {

    /**
     * get default language name
     * @return the name of the supported language matching the locale, English if none matches
     */
    public static String getDefaultLanguageName(Locale locale) {
        // English is also the result when the lookup throws. For example, a null locale fails at
        // getCountry and the exception is caught.
        String name = "English";
        try {
            String country = locale.getCountry();
            String language = locale.getLanguage();
            List<LanguageItem> languages = getSupportLanguages();
            for(int i = 0; i < languages.size(); i++) {
                LanguageItem item = languages.get(i);
                String curItemLang = item.lang;
                String curItemCountry = item.country;
                String curItemName = item.name;
                // Example: pt_BR first meets the pt/PT entry, which fails the country check and
                // records Português. Then the pt/BR entry matches the country and breaks with
                // Português (Brasil). pt_AO matches neither country, so it keeps the last pt
                // entry, Português (Brasil).
                if (curItemLang.equals(language)) {
                    // exact country match wins, otherwise keep the last language match
                    if (!TextUtils.isEmpty(curItemCountry) &&
                            curItemCountry.equals(country)) {
                        name = curItemName;
                        break;
                    } else {
                        name = curItemName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * get locale from language name
     * @param languageName language name
     * @return locale of the language, or null if not supported
     */
    public static Locale getLocalByLanguage(String languageName) {
        Locale locale = null;
        try {
            List<LanguageItem> languages = getSupportLanguages();
            for(LanguageItem languageItem : languages) {
                // Names are compared exactly and the first hit wins, so every name must be unique.
                if (languageItem.name.equals(languageName)) {
                    // The Locale is built from the matching entry's language code and country. For
                    // example, "Português (Brasil)" gives pt_BR.
                    locale = new Locale(languageItem.lang, languageItem.country);
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception the result stays null, which getLocale turns into English.
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * get current language type
     */
    public static Locale getLocale(){
        // The device-language label keeps the system's locale (Locale.getDefault() follows the
        // language applied last). Any other saved name is looked up, and an unknown name yields null.
        String languageName = DownloadSettings.getLanguageName();
        // A null saved name never equals the label. It is looked up, matches no entry, and so ends
        // as English.
        String deviceLanguage = AppHelper.getString(R.string.pin_settings_language_device_language);
        // Resources.getSystem() holds the device configuration, so an app-level override made by
        // updateLanguage does not change this value.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        //system language
        if (!TextUtils.equals(languageName, deviceLanguage)) {
            locale = getLocalByLanguage(languageName);
        }
        if (locale != null) {
            return locale;
        }
        // unSupport language set default
        return Locale.ENGLISH;
    }

    /**
     * support language list, not contain auto language
     */
    public static List<LanguageItem> getSupportLanguages() {
        // A new list is built on each call, and its order matters. For a language listed more than
        // once, getDefaultLanguageName keeps the later entry unless one matches the country
        // exactly.
        List<LanguageItem> languageItems = new ArrayList<>();
        languageItems.add(new LanguageItem("en", "English", "英语"));
        languageItems.add(new LanguageItem("fr", "français", "法语"));
        languageItems.add(new LanguageItem("ar", "العربية", "阿拉伯语"));
        languageItems.add(new LanguageItem("am", "ET", "አማርኛ", "阿姆哈拉语"));
        languageItems.add(new LanguageItem("gu", "IN", "ગુજરાતી", "古吉拉特语"));
        languageItems.add(new LanguageItem("km", "KH", "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a", "高棉语"));
        languageItems.add(new LanguageItem("iw", "עברית", "希伯来语"));
        languageItems.add(new LanguageItem("es", "US", "Español", "西班牙语"));
        languageItems.add(new LanguageItem("ur", "PK", "اردو", "乌尔都语"));
        languageItems.add(new LanguageItem("in", "Bahasa Indonesia", "印尼语"));
        languageItems.add(new LanguageItem("it", "Italiano", "意大利语"));
        languageItems.add(new LanguageItem("de", "Deutsch", "德语"));
        languageItems.add(new LanguageItem("ru", "русский", "俄语"));
        languageItems.add(new LanguageItem("pt", "PT", "Português", "葡萄牙语"));
        languageItems.add(new LanguageItem("mr", "IN", "मराठी", "马拉地语"));
        languageItems.add(new LanguageItem("tr", "Türkçe", "土耳其语"));
        languageItems.add(new LanguageItem("lo", "LA", "ພາສາລາວ", "老挝语"));
        languageItems.add(new LanguageItem("tl", "Wikang Tagalog", "菲律宾他加禄语"));
        languageItems.add(new LanguageItem("vi", "Tiếng Việt", "越南语"));
        languageItems.add(new LanguageItem("my", "ZG", "ဗမာစာ", "缅甸语"));
        languageItems.add(new LanguageItem("ta", "IN", "தமிழ்", "泰米尔语"));
        languageItems.add(new LanguageItem("si", "LK", "සිංහල", "僧伽罗语"));
        languageItems.add(new LanguageItem("bn", "BD", "বাংলা", "孟加拉语"));
        languageItems.add(new LanguageItem("fa", "\u0641\u0627\u0631\u0633\u06cc", "波斯语"));
        languageItems.add(new LanguageItem("hi", "हिन्दी", "印地语"));
        languageItems.add(new LanguageItem("ms", "MY", "Melayu", "马来语"));
        languageItems.add(new LanguageItem("uk", "UA", "українська", "乌克兰文"));
        languageItems.add(new LanguageItem("pt", "BR", "Português (Brasil)", "拉丁葡语"));
        languageItems.add(new LanguageItem("ti", "ET", "ትግርኛ", "提格雷语"));
        languageItems.add(new LanguageItem("th", "TH", "ไทย", "泰语"));
        languageItems.add(new LanguageItem("sw", "Kiswahili", "斯瓦西里语"));
        languageItems.add(new LanguageItem("te", "IN", "తెలుగు", "泰卢固语"));
        languageItems.add(new LanguageItem("kn", "IN", "ಕನ್ನಡ", "卡纳达语"));
        languageItems.add(new LanguageItem("pa", "IN", "ਪੰਜਾਬੀ", "旁遮普语"));
        languageItems.add(new LanguageItem("om", "ET", "Afaan Oromoo", "奥罗莫语"));
        languageItems.add(new LanguageItem("ne", "NP", "नेपाली", "尼泊尔语"));
        languageItems.add(new LanguageItem("ja", "日本語", "日语"));
        // With no country match, a zh locale such as zh_HK ends on the simplified entry, because
        // that entry comes last.
        languageItems.add(new LanguageItem("zh", "TW", "繁體中文", ""));
        languageItems.add(new LanguageItem("zh", "CN", "简体中文", ""));
        return languageItems;
    }

    /**
     * Mutates the configuration of the given context's Resources and also sets the JVM default
     * Locale. Any later code that reads Locale.getDefault() sees the change.
     */
    public static void updateLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = getLocale();
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pushes the modified configuration to these resources, together with their current
        // display metrics.
        context.getResources().updateConfiguration(configuration, dm);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getLocale();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList localeList = new LocaleList(locale);
        // This replaces the process-wide default locale list, so its effect reaches beyond the
        // returned context.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }
}
