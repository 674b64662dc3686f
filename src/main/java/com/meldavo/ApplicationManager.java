/*
 * Loads a JSON configuration file from the app's assets once and serves its values, plus static
 * helpers for the app icon, name, loading background and two private SharedPreferences files.
 * getInstance builds the single object on its first call. The constructor reads the asset through
 * getApplicationConfigJsonFromAssets, parses it, and copies each key into a field that the getters
 * return unchanged.
 */
package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.meldavo.main.EventsListActivity;
import com.meldavo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ApplicationManager {

    public static final String AMAZON_SNS_ARN = "amazon_sns_app_arn";
    public static final String AMAZON_SNS_TOPIC_ARN = "amazon_sns_topic_arn";
    private static ApplicationManager instance = null;
    private String applicationConfigFileName = "app_config.json";

    private final String APP_CONFIG_API_KEY = "api_key";
    private final String APP_CONFIG_SERVER_URL_KEY = "server_url";
    private final String APP_CONFIG_FONT_STYLE_KEY = "font_style";
    private final String APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY = "push_service_provider";
    private final String APP_CONFIG_FLURRY_KEY = "flurry_key";
    private final String APP_CONFIG_ACCESS_CONTROL_ENABLED = "access_control_enabled";

    private JSONObject appConfiguration;
    private String apiKey;
    private String serverUrl;
    private String fontStyle;
    private String pushServiceProvider;
    private String flurryKey;
    private String amazonSnsArn;
    private String amazonSnsTopicArn;

    public ApplicationManager(Context context) {

        try {
            // Any failure from here on, such as a missing asset or invalid JSON, goes to the catch
            // below. There the trace is printed, and the fields not yet assigned stay null while
            // the object is still constructed.
            String appConfig = getApplicationConfigJsonFromAssets(applicationConfigFileName, context);
            appConfiguration = new JSONObject(appConfig);

            // getString throws when a key is absent, so a missing one of these four keys leaves
            // that field and every later field null.
            apiKey = appConfiguration.getString(APP_CONFIG_API_KEY);
            serverUrl = appConfiguration.getString(APP_CONFIG_SERVER_URL_KEY);
            fontStyle = appConfiguration.getString(APP_CONFIG_FONT_STYLE_KEY);
            pushServiceProvider = appConfiguration.getString(APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY);
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // gives a null field instead of an exception or the text "null".
            flurryKey = appConfiguration.isNull(APP_CONFIG_FLURRY_KEY)?null:appConfiguration.getString(APP_CONFIG_FLURRY_KEY);
            amazonSnsArn = appConfiguration.isNull(AMAZON_SNS_ARN)?null:appConfiguration.getString(AMAZON_SNS_ARN);
            amazonSnsTopicArn = appConfiguration.isNull(AMAZON_SNS_TOPIC_ARN)?null:appConfiguration.getString(AMAZON_SNS_TOPIC_ARN);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static ApplicationManager getInstance(Context context) {
        // The context is used only on the first call; later calls return the stored object
        // whatever context they pass.
        if (instance == null) {
            instance = new ApplicationManager(context);
        }

        return instance;
    }

    public static String getApplicationConfigJsonFromAssets(String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(filename);
        // The buffer is sized from available() and filled by a single read call, then decoded with
        // the platform default charset.
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        return new String(formArray);
    }

    public static int getApplicationIconInt(){
        return R.drawable.icon;
    }

    public static Drawable getApplicationIcon(Context context){
        int id = R.drawable.icon;
        Resources resources = context.getResources();
        return resources.getDrawable(id);
    }

    public static Bitmap getLoadingBackgroundImage(Context context){
        return Utils.getDecodedBitmapFromResources(context, R.drawable.loading_background);
    }

    public static CharSequence getApplicationName(Context context){
        int name = R.string.app_name;
        Resources resources = context.getResources();
        return resources.getString(name);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getPushServiceProvider() {
        return pushServiceProvider;
    }

    public String getFlurryKey() {
        return flurryKey;
    }

    public String getAmazonSnsArn() {
        return amazonSnsArn;
    }

    public String getAmazonSnsTopicArn() {
        return amazonSnsTopicArn;
    }

    /**
     * Opens a private preferences file named "appPreferences". getGCMPreferences uses the simple
     * name of EventsListActivity as its file name instead, so the two never share entries.
     */
    public static SharedPreferences getAppSharedPreferences(Context context) { return context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE); }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(EventsListActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

}
