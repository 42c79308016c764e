/*
 * Gson model for one extra information entry, carrying ids, a name/value pair and a show_hide
 * string, each with a getter and setter. visible is a separate local flag: it has no @Expose or
 * @SerializedName, starts false and changes only through setVisible. Nothing in this class derives
 * it from show_hide. toString returns informationName.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for detail data
 */
public class OtherInfo {

    @Expose
    @SerializedName("other_id")
    private String otherId;
    @Expose
    @SerializedName("information_name")
    private String informationName;
    @Expose
    @SerializedName("information_value")
    private String informationValue;
    @Expose
    @SerializedName("merchant_id")
    private String merchantId;
    @Expose
    @SerializedName("show_hide")
    private String showHide;
    @Expose
    @SerializedName("info_id")
    private String infoId;

    /**
     * This flag is not linked to showHide, and setting one leaves the other as it was, so code
     * that needs them in step must set both.
     */
    private boolean visible;

    public String getShowHide() {
        return showHide;
    }

    public void setShowHide(String showHide) {
        this.showHide = showHide;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getInformationName() {
        return informationName;
    }

    public void setInformationName(String informationName) {
        this.informationName = informationName;
    }

    public String getInformationValue() {
        return informationValue;
    }

    public void setInformationValue(String informationValue) {
        this.informationValue = informationValue;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return informationName;
    }
}
