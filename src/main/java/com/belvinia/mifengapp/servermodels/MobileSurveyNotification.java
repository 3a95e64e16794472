/*
 * Notification about a survey that carries its id, its content, its images and a message, with the
 * read state handed to AbstractMobileNotification. All four fields are set once by the public
 * constructor and have no setters.
 */
package com.belvinia.mifengapp.servermodels;

import java.util.List;

public class MobileSurveyNotification extends AbstractMobileNotification {

	private String surveyId;
	
	private String content;
	
	private List<MobileImage> images;
	
	private String message;

	/**
	 * Package-private no-argument constructor that leaves all four fields null.
	 */
	MobileSurveyNotification() {
		
	}
	
	public MobileSurveyNotification(String surveyId, String content,
			List<MobileImage> images, String message, boolean read) {
		// The read flag is kept by the parent class, so it must be passed to super before the
		// fields here are assigned.
		super(read);
		this.surveyId = surveyId;
		this.content = content;
		this.images = images;
		this.message = message;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getContent() {
		return content;
	}

	public List<MobileImage> getImages() {
		return images;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Appends the parent's toString, so the read state shows up in the output too.
		return "MobileSurveyNotification [surveyId=" + surveyId + ", content="
				+ content + ", images=" + images + ", message=" + message
				+ ", super=" + super.toString() + "]";
	}

	
}
