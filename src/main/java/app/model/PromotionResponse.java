/*
 * Wraps the "data" array that MerchantApi.fetchPromotions maps into Promotion objects.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionResponse {

    @SerializedName("data")
    @Expose
    private List<Promotion> data = null;

    /**
     * 
     * @return
     *     The data
     */
    public List<Promotion> getData() {
        return data;
    }

}
