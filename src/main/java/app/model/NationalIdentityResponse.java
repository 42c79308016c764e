/*
 * Wraps a Gson-parsed "data" array of NationalIdentity entries.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NationalIdentityResponse {
    @SerializedName("data")
    @Expose
    private List<NationalIdentity> data = null;

    /**
     * 
     * @return
     *     The data
     */
    public List<NationalIdentity> getData() {
        return data;
    }

}
