/*
 * Serializable description of one language choice by lang code, optional country, name and dec.
 * country starts as the empty string, so the no-arg and three-argument constructors leave it empty
 * rather than null.
 */
package pin.pinterest.downloader.bean;

import java.io.Serializable;

@SuppressWarnings("all")
public class LanguageItem implements Serializable {
    public String name;
    public String dec;
    public String lang;
    public String country = "";

    public LanguageItem() {
    }

    public LanguageItem(String lang, String name, String dec) {
        this.lang = lang;
        this.name = name;
        this.dec = dec;
    }

      public LanguageItem(String lang, String country, String name, String dec) {
        this.lang = lang;
        this.country = country;
        this.name = name;
        this.dec = dec;
    }
}
