package com.ml.planik.android.activity.userlib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a user library file and reports its entries.
 */
public class LibraryXmlHandler extends DefaultHandler {
    private final StringBuilder content = new StringBuilder();
    private final EntryListener listener;
    private String title;
    private String tag;
    private boolean inEntry;

    public LibraryXmlHandler(EntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (inEntry) {
            content.append(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String elementName) {
        if ("entry".equals(elementName)) {
            listener.onEntry(this.title, this.tag, content.toString());
            inEntry = false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String elementName,
                             Attributes attributes) {
        if ("userlibrary".equals(elementName)) {
            int version = Integer.valueOf(attributes.getValue("version"));
            if (version > 150) {
                listener.onVersion(version);
            }
        } else if ("entry".equals(elementName)) {
            title = attributes.getValue("title");
            tag = attributes.getValue("tag");
            content.setLength(0);
            inEntry = true;
        }
    }


    /**
     * Callback interface for parsing events.
     */
    public interface EntryListener {
        /**
         * Called when we encounter a library entry tag.
         *
         * @param title   from tag
         * @param tag     from tag
         * @param content from plan
         */
        void onEntry(String title, String tag, String content);

        /**
         * Called when the file was written by a newer version.
         *
         * @param version of library file format
         */
        void onVersion(int version);
    }

}
