package com.bririzo.merp.enterprise.edd.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply to the get_version action. Each field is bound by its SerializedName key, not
 * by its Java name, so a field can be renamed freely but the key strings must match the server's
 * JSON. Keys absent from the reply leave their field null. Unlike ActivateLicense, this class is
 * not Serializable.
 */
public class CheckVersion {

    /**
     * new_version and stable_version are kept as raw text. Nothing in this class parses or
     * compares them.
     */
    @SerializedName("new_version")
    @Expose
    private String newVersion;
    @SerializedName("stable_version")
    @Expose
    private String stableVersion;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("last_updated")
    @Expose
    private String lastUpdated;
    @SerializedName("homepage")
    @Expose
    private String homepage;
    /**
     * "package" is a Java keyword, so the field carries a leading underscore; getPackage and
     * setPackage keep that out of callers' code.
     */
    @SerializedName("package")
    @Expose
    private String _package;
    @SerializedName("download_link")
    @Expose
    private String downloadLink;
    /**
     * Like every field here, sections, banners and icons are declared as String. No nested types
     * are modelled for them.
     */
    @SerializedName("sections")
    @Expose
    private String sections;
    @SerializedName("banners")
    @Expose
    private String banners;
    @SerializedName("icons")
    @Expose
    private String icons;
    @SerializedName("tested")
    @Expose
    private String tested;
    @SerializedName("compatibility")
    @Expose
    private String compatibility;

    /**
     *
     * @return
     *     The newVersion
     */
    public String getNewVersion() {
        return newVersion;
    }

    /**
     *
     * @param newVersion
     *     The new_version
     */
    public void setNewVersion(String newVersion) {
        // Gson writes the fields directly by reflection, so these setters are only for building or
        // changing values in code.
        this.newVersion = newVersion;
    }

    /**
     *
     * @return
     *     The stableVersion
     */
    public String getStableVersion() {
        return stableVersion;
    }

    /**
     *
     * @param stableVersion
     *     The stable_version
     */
    public void setStableVersion(String stableVersion) {
        this.stableVersion = stableVersion;
    }

    /**
     *
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     *     The slug
     */
    public String getSlug() {
        return slug;
    }

    /**
     *
     * @param slug
     *     The slug
     */
    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     *
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param url
     *     The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     *
     * @return
     *     The lastUpdated
     */
    public String getLastUpdated() {
        return lastUpdated;
    }

    /**
     *
     * @param lastUpdated
     *     The last_updated
     */
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     *
     * @return
     *     The homepage
     */
    public String getHomepage() {
        return homepage;
    }

    /**
     *
     * @param homepage
     *     The homepage
     */
    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    /**
     *
     * @return
     *     The _package
     */
    public String getPackage() {
        return _package;
    }

    /**
     *
     * @param _package
     *     The package
     */
    public void setPackage(String _package) {
        this._package = _package;
    }

    /**
     *
     * @return
     *     The downloadLink
     */
    public String getDownloadLink() {
        return downloadLink;
    }

    /**
     *
     * @param downloadLink
     *     The download_link
     */
    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    /**
     *
     * @return
     *     The sections
     */
    public String getSections() {
        return sections;
    }

    /**
     *
     * @param sections
     *     The sections
     */
    public void setSections(String sections) {
        this.sections = sections;
    }

    /**
     *
     * @return
     *     The banners
     */
    public String getBanners() {
        return banners;
    }

    /**
     *
     * @param banners
     *     The banners
     */
    public void setBanners(String banners) {
        this.banners = banners;
    }

    /**
     *
     * @return
     *     The icons
     */
    public String getIcons() {
        return icons;
    }

    /**
     *
     * @param icons
     *     The icons
     */
    public void setIcons(String icons) {
        this.icons = icons;
    }

    /**
     *
     * @return
     *     The tested
     */
    public String getTested() {
        return tested;
    }

    /**
     *
     * @param tested
     *     The tested
     */
    public void setTested(String tested) {
        this.tested = tested;
    }

    /**
     *
     * @return
     *     The compatibility
     */
    public String getCompatibility() {
        return compatibility;
    }

    /**
     *
     * @param compatibility
     *     The compatibility
     */
    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }

}
