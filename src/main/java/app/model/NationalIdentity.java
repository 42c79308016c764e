/*
 * Holds one national ID entry that Gson maps from the keys n_id and national_id_type; its string
 * form is the type alone.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NationalIdentity {
    @SerializedName("n_id")
    @Expose
    private String nId;
    @SerializedName("national_id_type")
    @Expose
    private String nationalIdType;

    /**
     * 
     * @return
     *     The nId
     */
    public String getNId() {
        return nId;
    }

    /**
     * 
     * @param nId
     *     The n_id
     */
    public void setNId(String nId) {
        this.nId = nId;
    }

    /**
     * 
     * @param nationalIdType
     *     The national_id_type
     */
    public void setNationalIdType(String nationalIdType) {
        this.nationalIdType = nationalIdType;
    }

    @Override
    public String toString() {
        // This is the only read of nationalIdType. Anything that labels entries by toString shows
        // the type, not nId, and shows null when the type was never set.
        return nationalIdType;
    }
}
