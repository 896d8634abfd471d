/*
 * Loads an ItemPaint from an XML resource. loadItemPaint opens the resource parser, and
 * createItemPaintFromXml reads all tags through BingoXmlParser and builds a painter from a paint
 * tag. The parser is closed however loading ends.
 */
package com.valnerel.launcher3.paint;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.valnerel.launcher3.ItemPaint;
import com.valnerel.util.BingoXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ItemPaintUtils {
	
	public static ItemPaint loadItemPaint(Context c, int id)
        throws Resources.NotFoundException {
        // A negative id returns null without touching resources.
        if (id < 0) {
            return null;
        }
        ItemPaint paint = null;
        XmlResourceParser parser = null;
        try {
            parser = c.getResources().getXml(id);
            paint = createItemPaintFromXml(c, parser);

        } catch (XmlPullParserException ex) {
            // Parse and read failures are rethrown as NotFoundException naming the id in hex, with
            // the original exception as cause.
            Resources.NotFoundException rnf =
                new Resources.NotFoundException("Can't load paint resource ID #0x"
                                                + Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } catch (IOException ex) {
            Resources.NotFoundException rnf =
                new Resources.NotFoundException("Can't load paint resource ID #0x"
                                                + Integer.toHexString(id));
            rnf.initCause(ex);
            throw rnf;
        } finally {
            if (parser != null) parser.close();
        }

        return paint;
    }
	
	private static final String TAG_SET = "set";
	
	private static final String TAG_PAINT = "paint";

	
	private static ItemPaint createItemPaintFromXml(Context c, XmlPullParser parser) throws XmlPullParserException, IOException {
		ItemPaint painter = null;
		
		BingoXmlParser xmlParser = new BingoXmlParser(null);
		xmlParser.parseXml(parser);
		
		BingoXmlParser.BingoXmlTag[] allTags = xmlParser.getAllTags();
		// Set tags are skipped, and any tag other than set or paint aborts with a
		// RuntimeException. With several paint tags the last one's painter is returned, and with
		// none the result is null.
		for (BingoXmlParser.BingoXmlTag tag : allTags) {
			if (tag.tagName.equals(TAG_SET)) {
				
			} else if (tag.tagName.equals(TAG_PAINT)) {
				BasePainter basePaint = new BasePainter(c, tag);
				painter = basePaint.getItemPaint();
			} else {
				throw new RuntimeException("Unknown ItemPaint name: " + tag.tagName);
			}
		}
		
		return painter;
	}

}
