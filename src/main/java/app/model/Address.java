package app.model;

/**
 * Class to hold address data
 */
public class Address {

    /**
     * Sixteen plain string fields, each null until set and open to direct writes from this
     * package.
     */
    String note;
    String title;
    String phone;
    String fax;
    String website;
    String mobile;
    String district;
    String street;
    String zone;
    String postal;
    String tagline;
    String logo;
    String banner;
    String tier;
    String region;
    String sector;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSector() {
        return sector;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNote() {
        return note;
    }

    // Intentionally does nothing
    public void setSpare(String spare) {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter that changes note. setSpare above leaves every field untouched.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreet() {
        return street;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTier() {
        return tier;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getFax() {
        return fax;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
