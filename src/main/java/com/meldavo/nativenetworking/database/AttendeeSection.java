/*
 * Describes one attendee section: its label, display order, item count, URL and etag, plus an item
 * list that is filled in later. Both constructors start with null items; the first always marks
 * items as not fetched, and the second takes that flag from the caller. Count, etag, fetched flag
 * and items each have their own setter, and nothing keeps them in step, so callers must update
 * them together.
 */
package com.meldavo.nativenetworking.database;

import java.util.ArrayList;

public class AttendeeSection {

    private String label;
    private int displayOrder;

    private String etag;
    private String url;
    private int itemsCount;
    /**
     * Typed as Object, so it holds whatever list the caller sets; it is null until setItems is
     * called.
     */
    private ArrayList<Object> items;
    private boolean itemsFetched;

    public AttendeeSection(String label, int displayOrder, int itemsCount, String url, String etag) {
        this.label = label;
        this.displayOrder = displayOrder;
        this.itemsCount = itemsCount;
        this.url = url;
        this.etag = etag;
        this.items = null;
        this.itemsFetched = false;
    }

    /**
     * Same as the first constructor, but lets the caller restore a saved fetched flag.
     */
    public AttendeeSection(String label, int displayOrder, int itemsCount, String url, String etag, boolean itemsFetched) {
        this.label = label;
        this.displayOrder = displayOrder;
        this.itemsCount = itemsCount;
        this.url = url;
        this.etag = etag;
        this.items = null;
        this.itemsFetched = itemsFetched;
    }

    public String getLabel() {
        return label;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public String getUrl() {
        return url;
    }

    public String getEtag() {
        return etag;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public boolean isItemsFetched() {
        return itemsFetched;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setItemsFetched(boolean itemsFetched) {
        this.itemsFetched = itemsFetched;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
