package com.melmetro.mypdfreader;

/**
 * One document in a list: a MediaStore row of the Files tab, or an entry of the "recent" and "fav"
 * lists, which are stored as Gson JSON. flagName is the document's path or URI.
 */
public class Country {
    private String countryName;
    private String id;
    private String date;
    private boolean darkMode;
    private String favorite;
    private int pdfId;
    private int page = 0;
    String openFrom;
    private String flagName;

    public Country(String countryName, String id, String date, boolean darkMode, String favorite, int pdfId, String openFrom, String flagName) {
        this.countryName = countryName;
        this.id = id;
        this.date = date;
        this.darkMode = darkMode;
        this.favorite = favorite;
        this.pdfId = pdfId;
        this.openFrom = openFrom;
        this.flagName = flagName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFlagName() {
        return flagName;
    }

    public String getDate() {
        return date;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean getDarkMode() {
        return darkMode;
    }

    public void setdarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public String getFavorite() {
        return favorite;
    }

    public int getPdfId() {
        return pdfId;
    }
}
