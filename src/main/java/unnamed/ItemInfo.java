/*
 * Plain data holder for an item: an integer code plus title, URL and summary strings. Each field
 * is read and written through its getter and setter without validation.
 */
package unnamed;

public class ItemInfo {
    private int code;
    private String title;
    private String url;
    private String summary;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
