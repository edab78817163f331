/*
 * Opens app-store product or developer pages on the Play, Samsung or Amazon store chosen when the
 * manager is built. Each StoreManager picks one BaseStore subclass for its STORE value, and that
 * subclass builds a store-specific URI and starts an intent with it. Methods that take no explicit
 * name build a string-resource name from the store, version and type, read that resource from the
 * app, and pass its value on. The static helpers act on one shared instance, so init or reinit
 * must run before any of them, or get throws.
 */
package library.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class StoreManager {


    /**
     * Shared instance used by the static helpers, isStoreName and isPro; it stays null until init
     * or reinit runs.
     */
    private static StoreManager sSTORE;

    /**
     * Store implementation picked once in the constructor; a different store needs a new
     * StoreManager, for example through reinit.
     */
    private BaseStore mStore;

    public enum STORE {PLAY, SAMSUNG, AMAZON}

    ;

    public enum VERSION {PRO, LITE}

    ;

    public enum TYPE {PACKAGE, COMPANY}

    ;

    private VERSION APP_VERSION;
    private STORE APP_STORE;

    public StoreManager(VERSION APP_VERSION, STORE APP_STORE) {
        this.APP_VERSION = APP_VERSION;
        this.APP_STORE = APP_STORE;
        mStore = getStore(APP_STORE);
    }

    /**
     * Builds a lower-case resource name of the form store_type without the version, e.g. PLAY with
     * COMPANY gives "play_company".
     */
    private String decodePackage(TYPE type) {
        return APP_STORE.name().toLowerCase() + "_" + type.name().toLowerCase();
    }

    /**
     * Builds store_version_type in lower case, using override when it is non-null and the
     * configured version otherwise: AMAZON, LITE and PACKAGE give "amazon_lite_package", and
     * override PRO gives "amazon_pro_package".
     */
    private String decodePackage(TYPE type, VERSION override) {

        String storeName = APP_STORE.name().toLowerCase();
        String typeName = type.name().toLowerCase();
        String versionName = override != null ? override.name().toLowerCase() : APP_VERSION.name().toLowerCase();

        return storeName + "_" + versionName + "_" + typeName;
    }

    public STORE getStore() {
        return APP_STORE;
    }

    /**
     * Compares against the shared instance's store rather than this object's, so it throws
     * NullPointerException when init has not run.
     */
    public boolean isStoreName(STORE store) {
        return get().APP_STORE == store;
    }

    /**
     * Returns a new store object on each call; the inner store classes need this manager as their
     * enclosing instance.
     */
    public BaseStore getStore(STORE store) {
        BaseStore instance;
        switch (store) {
            case PLAY:
                instance = new PlayStore();
                break;
            case AMAZON:
                instance = new AmazonStore();
                break;
            case SAMSUNG:
                instance = new SamsungStore();
                break;
            default:
                instance = new PlayStore();
                break;

        }
        return instance;
    }

    public void startCompany(Context context, String name) throws ActivityNotAvailableException {
        mStore.startCompanyPage(context, name);
    }

    /**
     * Reads the developer name from the string resource named by decodePackage(COMPANY), e.g.
     * "samsung_company", then opens that page; a missing resource raises a plain Exception before
     * any intent starts.
     */
    public void startCompany(Context context) throws Exception {


        String resourceName = decodePackage(TYPE.COMPANY);
        String companyName = getStringResourceByName(context, resourceName);
        mStore.startCompanyPage(context, companyName);
    }

    public void startProduct(Context context, String packageName) throws ActivityNotAvailableException {
        mStore.startProductPage(context, packageName);
    }

    /**
     * Uses the configured version, so a LITE build on Play reads "play_lite_package" and opens
     * that package's product page.
     */
    public void startProduct(Context context) throws Exception {

        String resourceName = decodePackage(TYPE.PACKAGE, null);
        String package_name = getStringResourceByName(context, resourceName);
        mStore.startProductPage(context, package_name);
    }

    /**
     * Reads the PRO package resource whatever the configured version is, so a LITE build on Play
     * reads "play_pro_package".
     */
    public void startProProduct(Context context) throws Exception {
        String resourceName = decodePackage(TYPE.PACKAGE, VERSION.PRO);
        String package_name = getStringResourceByName(context, resourceName);
        mStore.startProductPage(context, package_name);
    }

    /**
     * Appends suffix unchanged to the resolved name: a resource value "com.x" with suffix ".y"
     * opens "com.x.y".
     */
    public void startProProduct(Context context, String suffix) throws Exception {
        String resourceName = decodePackage(TYPE.PACKAGE, VERSION.PRO);
        String package_name = getStringResourceByName(context, resourceName);
        mStore.startProductPage(context, package_name + suffix);
    }

    /**
     * Resolves a string resource by name in the app's own package; getIdentifier returns 0 when no
     * such resource exists, and that case becomes an Exception carrying the name.
     */
    private String getStringResourceByName(Context context, String name) throws Exception {
        String packageName = context.getPackageName();
        int resId = context.getResources()
                .getIdentifier(name, "string", packageName);

        if (resId == 0) {
            throw new Exception("Resource not found Exception " + name);
        }

        return context.getString(resId);
    }

    /**
     * Opens Samsung store pages through samsungapps URIs, with ProductDetail/ or SellerDetail/
     * followed by the package name or developer id.
     */
    public class SamsungStore extends BaseStore {

        private String getSellerDetailsUri(String developerId) {
            return "samsungapps://SellerDetail/" + developerId;
        }

        private String getProductUri(String packageName) {
            return "samsungapps://ProductDetail/" + packageName;
        }

        /**
         * Starts an intent that carries only the URI and no explicit action;
         * ActivityNotFoundException from a device with no matching handler is rethrown as
         * ActivityNotAvailableException.
         */
        public void startAppStore(Context p_activity, String uri) throws ActivityNotAvailableException {

            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            // NEW_TASK lets startActivity work when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            try {
                p_activity.startActivity(intent);
            } catch (ActivityNotFoundException p_e) {
                throw new ActivityNotAvailableException();
            }
        }

        /**
         * Start a developer's Samsung Market's page.
         */
        @Override
        public void startCompanyPage(Context p_activity, String p_developerId) throws ActivityNotAvailableException {
            startAppStore(p_activity, getSellerDetailsUri(p_developerId));
        }

        /**
         * Start a product details page in Samsung Galaxy Apps.
         */
        @Override
        public void startProductPage(Context p_activity, String p_packageName) throws ActivityNotAvailableException {
            startAppStore(p_activity, getProductUri(p_packageName));
        }
    }

    /**
     * Common contract for the store classes: open a product page by package name or a developer
     * page by name, with ActivityNotAvailableException declared for a missing handler.
     */
    public abstract class BaseStore {

        public abstract void startProductPage(Context context, String packageName) throws ActivityNotAvailableException;

        public abstract void startCompanyPage(Context context, String name) throws ActivityNotAvailableException;
    }


    /**
     * Opens Google Play pages through market URIs.
     */
    public class PlayStore extends BaseStore {


        private static final String SEARCH_LINK = "market://search?q=pub:\"";
        private static final String SEARCH_LINK_END = "\"";
        private static final String PRODUCT_LINK = "market://details?id=";

        public void startIntent(Context context, String url) throws ActivityNotAvailableException {

            // ActivityNotFoundException is converted so callers only deal with the one checked
            // type.
            Intent webIntent = new Intent("android.intent.action.VIEW");
            webIntent.setData(Uri.parse(url));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                throw new ActivityNotAvailableException();
            }
        }

        @Override
        public void startCompanyPage(Context context, String name) throws ActivityNotAvailableException {
            String url = SEARCH_LINK + name + SEARCH_LINK_END;

            startIntent(context, url);
        }

        @Override
        public void startProductPage(Context context, String id) throws ActivityNotAvailableException {
            String url = PRODUCT_LINK + id;

            startIntent(context, url);
        }
    }

    /**
     * Opens Amazon store pages through a web URL that starts with AMAZON_ANDROID_ROOT.
     */
    public class AmazonStore extends BaseStore {
        public static final String AMAZON_ANDROID_ROOT = "http://www.amazon.com/gp/mas/dl/android?p=";
        public static final String SHOW_ALL = "&showAll=1";

        public boolean isKindleFire() {
            return Build.MANUFACTURER.equals("Amazon")
                    && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
        }

        @Override
        public void startCompanyPage(Context context, String name) throws ActivityNotAvailableException {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The developer name becomes the value of the root's p= parameter, and SHOW_ALL is
            // appended after it.
            intent.setData(Uri.parse(AMAZON_ANDROID_ROOT + name + SHOW_ALL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                throw new ActivityNotAvailableException();
            }
        }

        @Override
        public void startProductPage(Context context, String id) throws ActivityNotAvailableException {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Uses the id as the p= value without SHOW_ALL; ActivityNotFoundException is only
            // printed here, so the caller sees no exception.
            intent.setData(Uri.parse(AMAZON_ANDROID_ROOT + id));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates the shared instance only on the first call; later calls ignore their arguments and
     * return the existing one.
     */
    public static StoreManager init(VERSION APP_VERSION, STORE APP_STORE) {
        if (sSTORE == null) {
            reinit(APP_VERSION, APP_STORE);
        }
        return sSTORE;
    }

    /**
     * Replaces the shared instance every time, for example to switch store or version.
     */
    public static void reinit(VERSION APP_VERSION, STORE APP_STORE) {
        sSTORE = new StoreManager(APP_VERSION, APP_STORE);
    }

    /**
     * Returns a fresh instance that is not stored, so the static helpers keep using the shared
     * one.
     */
    public static StoreManager get(VERSION APP_VERSION, STORE APP_STORE) {
        return new StoreManager(APP_VERSION, APP_STORE);
    }

    /**
     * Throws NullPointerException with a message, instead of returning null, when neither init nor
     * reinit has run.
     */
    public static StoreManager get() {
        if (sSTORE != null) {
            return sSTORE;
        }
        throw new NullPointerException("Store is not initialized");
    }

    /**
     * This helper and the ones below forward to the shared instance from get().
     */
    public static void startCompanyPage(Context context) throws Exception {
        get().startCompany(context);
    }

    public static void startCompanyPage(Context context, String developerId) throws Exception {
        get().startCompany(context, developerId);
    }

    public static void startProductPage(Context context) throws Exception {
        get().startProduct(context);
    }

    public static void startProductPage(Context context, String packageName) throws Exception {
        get().startProduct(context, packageName);
    }

    public static void startProProductPage(Context context) throws Exception {
        get().startProProduct(context);
    }

    public static void startProProductPage(Context context, String suffix) throws Exception {
        get().startProProduct(context, suffix);
    }

    /**
     * True only when the shared instance was built with VERSION.PRO.
     */
    public static boolean isPro() {
        return get().APP_VERSION == VERSION.PRO;
    }
}
