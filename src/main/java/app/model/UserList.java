/*
 * Gson wrapper for the "data" array of UserProfile objects. getUsers returns null when "data" is
 * absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for user data
 */
public class UserList {

    @Expose
    @SerializedName("data")
    private List<UserProfile> users = null;

    public List<UserProfile> getUsers() {
        return users;
    }

}
