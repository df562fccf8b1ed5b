/*
 * Gson-mapped promoted app: title, description, logo, banner, the package name and a show count.
 * The JSON "package" key is read into mPackage because package is a Java keyword. showed is the
 * only field with a setter, so it is the one value code may change after parsing.
 */
package com.lorvilio.dianaplay.common.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A promoted app. showed counts how often it was shown, and grows by 300 once it is installed.
 */
public class AppModel {
    private String title;
    private String description;
    private String logo;
    private String banner;
    @SerializedName("package")
    private String mPackage;
    /**
     * Zero when the JSON has no showed key.
     */
    private int showed;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getBanner() {
        return banner;
    }

    public String getmPackage() {
        return mPackage;
    }

    public int getShowed() {
        return showed;
    }

    public void setShowed(int showed) {
        this.showed = showed;
    }
}
