/*
 * Plain holder for one news article: each field is set through its setter and read back as the
 * same String, with no parsing or checks, including the image link and publish time.
 */
package valbedor.weather.forecast.activities;

/**
 * One news article as read from the news answer.
 */
public class NewsData {

    private String auther;
    private String title;
    private String description;
    private String url;
    private String urlToImage;
    /**
     * Kept as the text it arrived as; turning it into a date is up to whoever reads it.
     */
    private String publishAt;

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public void setUrlToImage(String urlToImage) {
        this.urlToImage = urlToImage;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public void setPublishAt(String publishAt) {
        this.publishAt = publishAt;
    }
}
