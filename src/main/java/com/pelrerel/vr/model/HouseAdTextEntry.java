/*
 * Notice-type content entry holding text: a title, body, button text and link that all default to
 * empty strings, plus an int view type that defaults to 0.
 */
package com.pelrerel.vr.model;

public class HouseAdTextEntry extends ContentEntry {
    public enum VIEW_TYPE {
        ALAWAYS("always"),
        EVERYDAY("everyDay");
        String value;
        VIEW_TYPE(String value) {
            this.value = value;
        }
    }
    private int viewType = 0;
    private String title = "";
    private String body = "";
    private String buttonText = "";
    private String link = "";

    public HouseAdTextEntry() {
        // Every instance gets the NOTICE label as its type as soon as it is constructed.
        setType(ContentEntry.ContentType.NOTICE.getLabel());
    }

    /**
     * Returns an empty string rather than null unless the field is changed elsewhere.
     */
    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }
}
