/*
 * One promotion as Gson reads it: a name, a code, a from/to date range and a percentage, all as
 * raw strings.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promotion {
    @SerializedName("promotion_name")
    @Expose
    private String promotionName;
    @SerializedName("promotion_code")
    @Expose
    private String promotionCode;
    @SerializedName("from_date")
    @Expose
    private String fromDate;
    @SerializedName("to_date")
    @Expose
    private String toDate;
    /**
     * The percent arrives as a string and is never parsed here. Arithmetic on it, and any
     * comparison of fromDate and toDate, is left to the caller.
     */
    @SerializedName("promotion_percent")
    @Expose
    private String promotionPercent;

    public String getFromDate() {
        return fromDate;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionPercent() {
        return promotionPercent;
    }

    public String getToDate() {
        return toDate;
    }
}
