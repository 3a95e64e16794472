/*
 * List adapter for secrets built on BaseListAdapter. The rows use the blocked_user_secret_item
 * layout and are highlighted when a secret is not blocked. updateSecret copies fresh counters and
 * flags from a secret onto the matching item already in the list. The view holder collects up to
 * two image URLs, from survey option images or from the secret's own image fields.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters;

import android.content.Context;
import android.view.View;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurveyOption;

import java.util.ArrayList;
import java.util.List;

public class SecretAdapter extends BaseListAdapter<Secret> {

    public SecretAdapter(Context context) {
        super(context);
    }

    /**
     * Matches by id and edits the stored object in place, so fields not copied here, such as
     * content, stay as they were. Only the first match is updated; with no match nothing is
     * refreshed and false is returned. The incoming id must be non-null.
     */
    public boolean updateSecret(Secret secret) {
        boolean result = false;
        for (Secret oldSecret : items) {
            if (secret.getId().equals(oldSecret.getId())) {
                oldSecret.setCommentCount(secret.getCommentCount());
                oldSecret.setLikedCount(secret.getLikedCount());
                oldSecret.setLikedByCurUser(secret.isLikedByCurUser());
                oldSecret.setSubscribed(secret.isSubscribed());
                oldSecret.setBlocked(secret.isBlocked());

                this.notifyDataSetChanged();

                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.blocked_user_secret_item;
    }

    @Override
    protected ItemViewHolder<Secret> createViewHolder(int position, View view) {
        return new SecretViewHolder(view);
    }

    private static class SecretViewHolder extends ItemViewHolder<Secret> {
        public SecretViewHolder(View container) {
            super(container);
        }

        @Override
        public String getContent(Secret secret) {
            return secret.getContent();
        }

        @Override
        public String getInfo(Secret secret) {
            // Returning null makes BaseListAdapter hide the info line for every secret.
            return null;
        }

        @Override
        public ArrayList<String> getImageUrls(Secret secret) {

            List<SecretSurveyOption> secretSurveyOptions = null;
            if (secret != null && secret.getSurvey() != null) {
                secretSurveyOptions = secret.getSurvey().getOptions();
            }

            ArrayList<String> result = new ArrayList<String>();
            // With a survey, the first two options' images are used, giving 0, 1 or 2 URLs. Only
            // when neither has an image does the secret's imageUrl serve as the single fallback;
            // two URLs widen the image area to 100dp.
            if (secretSurveyOptions != null) {
                if (secretSurveyOptions.get(0) != null &&
                        secretSurveyOptions.get(0).getImage() != null) {
                    result.add(secretSurveyOptions.get(0).getImage().getUrl());
                }

                if (secretSurveyOptions.get(1) != null &&
                        secretSurveyOptions.get(1).getImage() != null) {
                    result.add(secretSurveyOptions.get(1).getImage().getUrl());
                }

                if (result.size() == 0 && secret.getImageUrl() != null) {
                    result.add(secret.getImageUrl());
                }
            } else {
                // Without a survey, the image object's URL wins over imageUrl, so at most one URL
                // is returned.
                if (secret.getImage() != null) {
                    result.add(secret.getImage().getUrl());
                } else if (result.size() == 0 && secret.getImageUrl() != null) {
                    result.add(secret.getImageUrl());
                }
            }

            return result;
        }

        @Override
        public boolean isHighlighted(Secret secret) {
            // Unblocked secrets get the highlight text color and blocked ones the normal color.
            return !secret.isBlocked();
        }
    }
}
