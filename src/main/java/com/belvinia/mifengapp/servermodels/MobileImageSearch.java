/*
 * An image found by a search. It holds a URL and referer, an optional width and height, and an
 * optional thumbnail URL and referer. isValid accepts only an instance that has a URL, a referer
 * and both sizes non-null and non-zero. setWidth and setHeight return this, so calls can be
 * chained.
 */
package com.belvinia.mifengapp.servermodels;

public class MobileImageSearch {

	private String url; 
	private String referer;
	/**
	 * Boxed so the size may be absent: the thumbnail-only constructor leaves both null.
	 */
	private Integer width; 
	private Integer height;

	private String thumbUrl;
	private String thumbReferer;
	
	MobileImageSearch() {
		
	}
	
	public MobileImageSearch(String url,String referer, Integer width, Integer height) {
	    // Delegates with no thumbnail: thumbUrl and thumbReferer stay null.
	    this(url, referer, width, height, null, null);
	}
	
	public MobileImageSearch(String url,String referer, Integer width, Integer height, String thumbUrl, String thumbReferer) {
        this.url = url;
        this.referer = referer;
        this.width = width;
        this.height = height;

        this.thumbUrl = thumbUrl;
        this.thumbReferer = thumbReferer;
    }

    public MobileImageSearch(String url, String referer, String thumbUrl, String thumbReferer) {
        // Builds an instance with no size; isValid returns false until both setWidth and setHeight
        // supply non-zero values.
        this(url, referer, null, null, thumbUrl, thumbReferer);
    }
	
	public  String getUrl() {
		return url;
	}

	public String getReferer() {
		return referer;
	}

	/**
	 * Unboxes the Integer, so it throws NullPointerException when width is null. The same holds
	 * for getHeight below, so call isValid first.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
    public boolean isValid() {
        // Negative sizes pass this check. For example, width 0 returns false, while width -5 and
        // height 10 with a URL and referer return true.
        return url != null && referer != null && width != null && height != null && width != 0 && height != 0;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbReferer() {
        return thumbReferer;
    }

    @Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("MobileImageSearch [url=");
		builder.append(url);
		builder.append(", referer=");
		builder.append(referer);
		builder.append(", width=");
		builder.append(width);
		builder.append(", height=");
		builder.append(height);
		builder.append(", thumbUrl=");
        builder.append(thumbUrl);
        builder.append(", thumbReferer=");
        builder.append(thumbReferer);
		builder.append("]");
		return builder.toString();
	}

    /**
     * Accepts null or zero without a check, and the result shows up only through isValid.
     */
    public MobileImageSearch setHeight(Integer height) {
        this.height = height;
        return this;
    }

    public MobileImageSearch setWidth(Integer width) {
        this.width = width;
        return this;
    }
}
