/*
 * Builds a small in-memory tree from an XmlPullParser stream. The first start tag becomes the
 * root, and each of its direct children is parsed recursively by parseXmlTag into a BingoXmlTag
 * that holds its name, attribute map, text and child array. parseXml stores the root and the array
 * of its direct children in a shared BingoXmlDocument, which getTextByName, getAllTags and
 * toPrintStr read later. Each recursive call consumes events up to its own end tag, so deeper
 * elements are nested under their parents instead of being added to the top-level array.
 */
package com.valnerel.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BingoXmlParser {

    /**
     * Filled by parseXml: rootTag is the first element, and allTagArray holds the root's direct
     * children, or is null when the root has none.
     */
    public class BingoXmlDocument {
        public String name;

        public BingoXmlTag rootTag;

        public BingoXmlTag[] allTagArray;

    }

    /**
     * Node of the parsed tree; attrsArray and subTagArray stay null when the element has no
     * attributes or children, and text stays null for a child element with no TEXT event.
     */
    public class BingoXmlTag {
        /**
         * get the child tags with tagName
         */
        public ArrayList<BingoXmlTag> findTagsByName(String tagName) {
            ArrayList<BingoXmlTag> tagList = new ArrayList<BingoXmlTag>();
            if (null != subTagArray && subTagArray.length > 0) {
                for (BingoXmlTag tag : subTagArray) {
                    if (tagName.equals(tag.tagName)) {
                        tagList.add(tag);
                    }
                }
            }
            return tagList;
        }
        
        /**
         * Returns "" when the tag has no attributes, the key is absent, or its value is null.
         */
        public String getTagAttribute(String key) {
            String result = "";
            
            if (null != attrsArray) {
                result = attrsArray.get(key);   
            }
            
            if (null == result) {
                result = "";
            }
            
            return result;
        }

        public String tagName;

        public HashMap<String, String> attrsArray;

        public String text;

        public BingoXmlTag[] subTagArray;
    }

    public class BingoXmlAttribute {
        public String attrName;

        public String attrValue;

        @Override
        public String toString() {
            // Formats as "[attrName=x, attrValue=y]".
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            buffer.append("attrName=").append(attrName);
            buffer.append(", ");
            buffer.append("attrValue=").append(attrValue);
            buffer.append("]");
            return buffer.toString();
        }
    }

    private BingoXmlDocument mDocument;

    private BingoXmlTag mRootTag;

    /**
     * Only names the document; nothing is parsed until parseXml is called.
     */
    public BingoXmlParser(String documentName) {
        mDocument = new BingoXmlDocument();
        mDocument.name = documentName;
    }

    /**
     * mDocument is never recreated, so after this call parseXml, getTextByName, getAllTags and
     * toPrintStr all dereference null; only getRootTag and getmDocument stay usable.
     */
    public void clear() {
        mDocument = null;
        mRootTag = null;
    }

    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (null != parser) {
            String preName = "";
            ArrayList<BingoXmlTag> allTagList = new ArrayList<BingoXmlTag>();
            int preDepth = parser.getDepth();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The first start tag, seen while preName is still empty, becomes the
                        // root; from then on preName is non-empty for the rest of the run.
                        if (preName.length() == 0) {
                            preName = parser.getName();
                            mRootTag = new BingoXmlTag();
                            mRootTag.tagName = parser.getName();
                            mRootTag.text = buildText(parser);
                            int attributeCount = parser.getAttributeCount();
                            if (attributeCount > 0) {
                                HashMap<String, String> attrsArray = buildAttributeArray(attributeCount, parser);
                                mRootTag.attrsArray = attrsArray;
                            }
                            mDocument.rootTag = mRootTag;
                        } else {
                            preName = parser.getName();
                            int path = parser.getDepth();
                            // Skips a start tag at the depth the parser had when parseXml began;
                            // starting from START_DOCUMENT (depth 0), no tag is at that depth, so
                            // every non-root start tag that reaches here is parsed.
                            if (path != preDepth) {
                                BingoXmlTag tagInfo;
                                try {
                                    tagInfo = parseXmlTag(parser);                                    
                                    allTagList.add(tagInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Children's end tags are consumed inside parseXmlTag, so normally only
                        // the root's end tag is printed here.
                        System.out.println("End tag " + parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }

            // With exactly one tag, toArray reuses the one-element prototype; with more, it
            // allocates a new array. The size check keeps an empty list from producing a
            // one-element array that holds null.
            if (allTagList.size() > 0) {
                mDocument.allTagArray = allTagList.toArray(new BingoXmlTag[] {
                    new BingoXmlTag()
                });
                // The root's children and the document's array are the same array object.
                mRootTag.subTagArray = mDocument.allTagArray;
                allTagList.clear();
            }
        }
    }

    /**
     * Called with the parser on a START_TAG; reads the attributes, then walks events up to the
     * first END_TAG it sees, which is its own, because nested start tags recurse and return
     * positioned on their own end tag.
     */
    private BingoXmlTag parseXmlTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<BingoXmlTag> tagList = new ArrayList<BingoXmlTag>();
        int eventType = parser.getEventType();
        int preDepth = parser.getDepth();
        BingoXmlTag bingoTag = new BingoXmlTag();
        bingoTag.tagName = parser.getName();
        int attributeCount = parser.getAttributeCount();
        if (attributeCount > 0) {
            HashMap<String, String> attrsArray = buildAttributeArray(attributeCount, parser);
            bingoTag.attrsArray = attrsArray;
        }
        while (eventType != XmlPullParser.END_TAG) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    int path = parser.getDepth();
                    // The first iteration sees this tag's own START_TAG at preDepth and skips it;
                    // deeper start tags recurse.
                    if (preDepth != path) {
                        BingoXmlTag subBingoTag = parseXmlTag(parser);                        
                        tagList.add(subBingoTag);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    // text keeps only the last TEXT event, and whitespace-only text is stored as
                    // "", so for <a>hi<b/> </a> the text ends up "".
                    bingoTag.text = buildText(parser);
                    break;
            }
            eventType = parser.next();
        }

        // Same guard as in parseXml: subTagArray stays null for a tag with no children.
        if (tagList.size() > 0 && null != bingoTag) {
            bingoTag.subTagArray = tagList.toArray(new BingoXmlTag[] {
                new BingoXmlTag()
            });
            tagList.clear();            
        }

        return bingoTag;
    }

    private HashMap<String, String> buildAttributeArray(int attributeCount, XmlPullParser parser) {
        HashMap<String, String> attrsArray = new HashMap<String, String>();
        for (int i = 0; i < attributeCount; i++) {
            // If an attribute name repeats, the later value overwrites the earlier one.
            attrsArray.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attrsArray;
    }

    private String buildText(XmlPullParser parser) {
        String str = parser.getText();
        // Null or whitespace-only text becomes ""; any other text is returned untrimmed, so " a "
        // keeps its spaces.
        if ((null == str || str.trim().equals(""))) {
            str = "";
        }
        return str;
    }

    /**
     * Scans only the root's direct children; with several matches the last one wins, and a missing
     * name or null text gives "".
     */
    public String getTextByName(String tagName) {
        String result = "";
        if (null != mDocument.allTagArray) {
            for (BingoXmlTag tag : mDocument.allTagArray) {
                if (tagName.equals(tag.tagName)) {
                    String text = tag.text;
                    if (null == text) {
                        result = "";
                    } else {
                        result = text;

                    }
                }
            }
        }

        return result;
    }

    public BingoXmlDocument getmDocument() {
        return mDocument;
    }

    public BingoXmlTag[] getAllTags() {
        return mDocument.allTagArray;
    }

    public BingoXmlTag getRootTag() {
        return mRootTag;
    }

    /**
     * Call only after parseXml has set a root tag, because rootTag.toString() runs
     * unconditionally.
     */
    public void toPrintStr() {
        System.out.println("==========Begin===============");
        System.out.println("Document name: " + mDocument.name);
        System.out.println("Document ROOT tag: " + mDocument.rootTag.toString());
        if (null != mDocument.allTagArray) {
            System.out.println("Document tag length: " + mDocument.allTagArray.length);
            int size = mDocument.allTagArray.length;
            for (int i = 0; i < size; i++) {
                System.out.println("---------FOR begin---------------");
                System.out.println("TAG " + i + " : ");
                System.out.println(mDocument.allTagArray[i].toString());
                System.out.println("---------FOR end---------------");
            }
        }
        System.out.println("==========End===============");
    }

}
