/*
 * Read-only Gson model for one name/value pair, read from information_name and information_value.
 * UserProfile holds a list of these under share_info.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoItem {

    @Expose
    @SerializedName("information_name")
    private String informationName;
    @Expose
    @SerializedName("information_value")
    private String informationValue;

    public String getInformationName() {
        return informationName;
    }

    public String getInformationValue() {
        return informationValue;
    }
}
