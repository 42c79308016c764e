package app.model;

/**
 * Sixteen plain string fields, all null until set and open to direct writes from this package.
 * setSpare1 and setSpare2 do nothing, so tag and group change only through setTag and setGroup.
 */
public class ItemDetail {

    String kind;
    String rank;
    String group;
    String flag;
    String tag;
    String unit;
    String index;
    String stamp;
    String code;
    String mark;
    String sign;
    String size;
    String weight;
    String label;
    String text;
    String ref;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTag() {
        return tag;
    }

    // Intentionally does nothing
    public void setSpare1(String tag) {
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The only setter that changes tag. setSpare1 ignores its argument even though that argument
     * is named tag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroup() {
        return group;
    }

    // Intentionally does nothing
    public void setSpare2(String group) {
    }

    public String getFlag() {
        return flag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIndex() {
        return index;
    }

    /**
     * The only setter that changes group. setSpare2 ignores its argument.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public String getStamp() {
        return stamp;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMark() {
        return mark;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getWeight() {
        return weight;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getSign() {
        return sign;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getSize() {
        return size;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getText() {
        return text;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCode() {
        return code;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLabel() {
        return label;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRef() {
        return ref;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
