/*
 * Plain mutable holder of six strings: reply address, subject, code, user id, user type and
 * message. Each has a getter and setter, and there are no Gson annotations, so values come from
 * setters or direct package writes rather than from parsing. Unset fields read back as null.
 */
package app.model;

/**
 * content-chunk of option details
 */
public class Detail {

    String replyTo;
    String subject;
    String code;
    String userId;
    String userType;
    String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
