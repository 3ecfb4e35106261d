/*
 * Describes each remote endpoint the app calls: its URL, whether caching applies, the parser class
 * that decodes the reply, the response class, the HTTP method and the ordered parameter names. A
 * request task is built from one of these constants; AppsFragment, for example, passes its values
 * in the same order as this enum's keys. The shorter constructor leaves responseClass null, which
 * is how UNKNOWN and AVAILABLE_PACKAGE are built.
 */
package com.elbeto.makook.controller.enums;

import com.elbeto.makook.controller.server.ListParser;
import com.elbeto.makook.controller.server.RestWebService.RestServiceType;
import com.elbeto.makook.model.parser.BeanParser;
import com.elbeto.makook.model.parser.NoParser;
import com.elbeto.makook.model.vos.AppSection.AppsSection;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.PurchasingResponse;
import com.elbeto.makook.model.vos.SubscribeResponse;
import com.elbeto.makook.model.vos.Theme.ThemeFile;
import com.elbeto.makook.model.vos.ThemeSection.ThemeCategoriesSection;
import com.elbeto.makook.model.vos.ThemeSection.ThemeSection;
import com.elbeto.makook.model.vos.UnSubscribeResponse;
import com.elbeto.makook.model.vos.User;

public enum WebserviceType {

    /**
     * Fallback entry with no keys and NoParser; its URL is the base prefix with an empty route.
     */
    UNKNOWN("http://api.example/index.php?r=",
            false,
            NoParser.class,
            RestServiceType.GET,
            new String[]{
            }
    ),


    /**
     * One of only two uncached entries, with UNKNOWN; sent as POST with four device fields.
     */
    POST_USER("http://api.example/index.php?r=theme/user",
            false,
            BeanParser.class,
            User.class,
            RestServiceType.POST,
            new String[]{
                    "udid",
                    "token",
                    "model",
                    "version"
            }
    ),

    GET_THEMES_BY_SECTION("http://api.example/index.php?r=theme/GetThemes",
            true,
            BeanParser.class,
            ThemeSection.class,
            RestServiceType.GET,
            new String[]{
                    "sec_id",
                    "user_id",
                    "page_num"
            }
    ),

    /**
     * Identical in every field to GET_THEMES_BY_SECTION, so only the constant's identity tells the
     * two apart.
     */
    GET_THEMES_BY_SECTION_LOAD("http://api.example/index.php?r=theme/GetThemes",
            true,
            BeanParser.class,
            ThemeSection.class,
            RestServiceType.GET,
            new String[]{
                    "sec_id",
                    "user_id",
                    "page_num"
            }

    ),

    /**
     * Same URL and keys as the section request, but the reply is parsed into
     * ThemeCategoriesSection.
     */
    GET_THEMES_BY_CATEGORIES("http://api.example/index.php?r=theme/GetThemes",
            true,
            BeanParser.class,
            ThemeCategoriesSection.class,
            RestServiceType.GET,
            new String[]{
                    "sec_id",
                    "user_id",
                    "page_num"
            }

    ),

    /**
     * Takes only user_id and page_num, with no sec_id, unlike the theme requests.
     */
    GET_APPS_BY_CATEGORIES("http://api.example/index.php?r=App/GetApp",
            true,
            BeanParser.class,
            AppsSection.class,
            RestServiceType.GET,
            new String[]{
                    "user_id",
                    "page_num"
            }

    ),

    /**
     * The only entry parsed by ListParser, with ThemeFile as its response class.
     */
    GET_THEME_FILE("http://api.example/index.php?r=theme/GetThemefile",
            true,
            ListParser.class,
            ThemeFile.class,
            RestServiceType.GET,
            new String[]{
                    "theme_id",
                    "user_id",
                    "height",
                    "width"
            }
    ),

    /**
     * Cached, yet has no keys and no response class because it uses the five-argument constructor.
     */
    AVAILABLE_PACKAGE("http://api.example/index.php?r=theme/GetFeature",
            true,
            NoParser.class,
            RestServiceType.GET,
            new String[]{
            }
    ),

    CHECK_SUB("http://api.example/index.php?r=Subscription/CheckSubscription",
            true,
            BeanParser.class,
            CheckSubscriptionResponse.class,
            RestServiceType.GET,
            new String[]{
                    "udid",
                    "user_id"
            }
    ),

    UN_SUB("http://api.example/index.php?r=Subscription/Unsubscribe",
            true,
            BeanParser.class,
            UnSubscribeResponse.class,
            RestServiceType.GET,
            new String[]{
                    "transaction_id",
                    "user_id"
            }
    ),

    /**
     * Sent as POST, the only one besides POST_USER, with signed_data and signature among its five
     * keys.
     */
    VERIFY_RECEIPT("http://api.example/index.php?r=Subscription/VerifyReceipt",
            true,
            BeanParser.class,
            PurchasingResponse.class,
            RestServiceType.POST,
            new String[]{
                    "user_id",
                    "udid",
                    "transaction_id",
                    "signed_data",
                    "signature"
            }
    ),

    SUBSCRIBE("http://api.example/index.php?r=Subscription/Subscribe",
            true,
            BeanParser.class,
            SubscribeResponse.class,
            RestServiceType.GET,
            new String[]{
                    "user_id",
                    "payment_type"
            }
    );


    public String url;

    public boolean caching;

    /**
     * Raw Class object naming the parser used to decode the reply for this endpoint.
     */
    public Class parserClass;

    /**
     * Null for the entries built with the shorter constructor.
     */
    public Class responseClass;

    public RestServiceType restServiceType;

    /**
     * Ordered request parameter names; an empty array means no parameters are listed.
     */
    public String[] keys;

    WebserviceType(String url, boolean caching, Class parserClass, RestServiceType restServiceType, String[] keys) {
        this.url = url;
        this.caching = caching;
        this.parserClass = parserClass;
        this.restServiceType = restServiceType;
        this.keys = keys;
    }

    /**
     * Delegates to the shorter constructor first, then adds responseClass, so both paths share the
     * same field assignments.
     */
    WebserviceType(String url, boolean caching, Class parserClass, Class responseClass, RestServiceType restServiceType, String[] keys) {
        this(url, caching, parserClass, restServiceType, keys);
        this.responseClass = responseClass;
    }
}
