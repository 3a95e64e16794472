/*
 * Models a plain survey with an id, content, circle, author org, options and a background colour,
 * built from the server's MobileSurvey. parse starts from the instance in AppFacade's survey
 * storage when one exists for the id, then overwrites id, content, both circles and options.
 * bgColor is not taken from the server, so a stored instance keeps its colour and a new one stays
 * white.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.servermodels.MobileSurvey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Survey implements Serializable {
	private static final long serialVersionUID = -8006483394187818745L;
	private String id;
	private String content;
	private Circle circle;
	private Circle authorOrg;
	private List<SurveyOption> options;
	/**
	 * Opaque white in ARGB by default.
	 */
	private int bgColor = 0xFFFFFFFF;

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOptions(List<SurveyOption> options) {
		this.options = options;
	}

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public Circle getAuthorOrg() {
		return authorOrg;
	}

	public void setAuthorOrg(Circle authorOrg) {
		this.authorOrg = authorOrg;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public List<SurveyOption> getOptions() {
		return options;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	@Override
	public String toString() {
		return "Survey [id=" + id + ", content=" + content + ", circle="
				+ circle + ", authorOrg=" + authorOrg + ", options=" + options
				+ ", bgColor=" + bgColor + "]";
	}

	/**
	 * Returns null for null input; the server's id is used both to look up the stored instance and
	 * as the id set on the result.
	 */
	public static Survey parse(MobileSurvey mobileSurvey) {
		if (mobileSurvey == null) {
			return null;
		}
		Survey survey = AppFacade.instance().getSurveyStorage().getSurvey(
				mobileSurvey.getId());
		if (survey == null) {
			survey = new Survey();
		}
		survey.setId(mobileSurvey.getId());
		survey.setContent(mobileSurvey.getContent());
		survey.setCircle(Circle.parseCircle(mobileSurvey.getCircle()));
		survey.setAuthorOrg(Circle.parseCircle(mobileSurvey.getAuthorOrg()));
		survey.setOptions(SurveyOption.parse(mobileSurvey.getOptions()));
		return survey;

	}

	/**
	 * Returns an empty list for null or empty input and drops elements that parse to null.
	 */
	public static List<Survey> parse(List<MobileSurvey> mobileSurvey) {
		List<Survey> surveys = new ArrayList<>();
		if (mobileSurvey == null || mobileSurvey.isEmpty()) {
			return surveys;
		}
		for (MobileSurvey ms : mobileSurvey) {
			Survey s = parse(ms);
			if (s != null) {
				surveys.add(s);
			}
		}
		return surveys;
	}
}
