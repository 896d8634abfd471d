package com.valnerel.config;

import android.content.Context;

import com.valnerel.util.BingoXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * The weather backend this build uses, from the asset weather_mode_config.xml:
 * "mode2345", "modeYahoo" or "modeCM".
 */
public class CustomizedWeatherModeConfig {
    private static final String CONFIG_PATH = "weather_mode_config.xml";
    private static final String TAG_WEATHER_CONFIG = "WeatherConfig";
    private static final String ATTR_MODE = "mode";

    private static CustomizedWeatherModeConfig sInstance;
    private String mWeatherMode;

    public static synchronized CustomizedWeatherModeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CustomizedWeatherModeConfig();
        }
        return sInstance;
    }

    public String getWeatherMode() {
        return mWeatherMode;
    }

    public void parseConfigXml(Context context) {
        InputStream is = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            is = context.getAssets().open(CONFIG_PATH);
            parser.setInput(is, "utf-8");
            BingoXmlParser xmlParser = new BingoXmlParser(CONFIG_PATH);
            xmlParser.parseXml(parser);
            for (BingoXmlParser.BingoXmlTag tag : xmlParser.getAllTags()) {
                if (TAG_WEATHER_CONFIG.equals(tag.tagName)) {
                    mWeatherMode = tag.getTagAttribute(ATTR_MODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
