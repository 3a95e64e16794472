/*
 * Turns a MobileSurveyNotification into a SurveyNotification holding a new Survey and the server's
 * message, plus the read and notification flags from Notification; the list overload runs the
 * single parse on each element.
 */
package com.belvinia.mifengapp.mifeng.models.entities.notification;

import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SurveyOption;
import com.belvinia.mifengapp.servermodels.MobileSurveyNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveyNotification extends Notification {
    private Survey survey;
    private String message;

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SurveyNotification [survey=" + survey + ", message=" + message + "]";
    }

    /**
     * Returns null for null input. Otherwise the survey always gets exactly two options, whose
     * images come from entries 0 and 1 of getImages(), so that list needs at least two items and
     * any further images are ignored.
     */
    public static SurveyNotification parse(MobileSurveyNotification notification) {
        if (notification == null) {
            return null;
        } else {
            SurveyNotification surveyNotification = new SurveyNotification();
            Survey survey = new Survey();
            survey.setId(notification.getSurveyId());
            survey.setContent(notification.getContent());
            SurveyOption option1 = new SurveyOption();
            option1.setImage(Image.parseImage(notification.getImages().get(0)));
            SurveyOption option2 = new SurveyOption();
            option2.setImage(Image.parseImage(notification.getImages().get(1)));
            // Arrays.asList yields a fixed-size list, so options cannot later be added to or
            // removed from it.
            survey.setOptions(Arrays.asList(option1, option2));
            surveyNotification.survey = survey;
            surveyNotification.message = notification.getMessage();
            surveyNotification.setRead(notification.isRead());
            surveyNotification.setNotification(notification.isNotification());
            return surveyNotification;
        }
    }

    /**
     * Same shape as SecretNotification.parse: an empty result for null or empty input, input order
     * kept, and null elements skipped because parse(null) returns null.
     */
    public static List<SurveyNotification> parse(List<MobileSurveyNotification> notifications) {
        List<SurveyNotification> ret = new ArrayList<SurveyNotification>();
        if (notifications == null || notifications.isEmpty()) {
            return ret;
        }
        for (MobileSurveyNotification notification : notifications) {
            SurveyNotification surveyNotification = parse(notification);
            if (surveyNotification != null) {
                ret.add(surveyNotification);
            }
        }
        return ret;
    }
}
