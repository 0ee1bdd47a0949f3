package com.calbevex.easytouch.holo.data.entity;

/**
 * A query of the search history.
 */
public class HistoryItem {
    public String title;
}
