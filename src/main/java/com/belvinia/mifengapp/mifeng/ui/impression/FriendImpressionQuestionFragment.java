/*
 * Shows one friend-impression question from the app config and swaps it for a different random one
 * on each button press, exposing the shown text through TextSupplier. When the list is null or
 * empty it shows a default string resource and starts a config fetch whose listener replaces the
 * list, so a later press can draw from it.
 */
package com.belvinia.mifengapp.mifeng.ui.impression;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;
import com.belvinia.mifengapp.mifeng.ui.TextSupplier;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class FriendImpressionQuestionFragment extends BaseFragment implements TextSupplier {
    private TextView questionTextView;
    private Button changeQuestionButton;
    private List<String> questions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friend_impression_change_question, null);
        changeQuestionButton = (Button) rootView.findViewById(R.id.change_question);
        questionTextView = (TextView) rootView.findViewById(R.id.question_default);

        // The list is read from the cached config before the first pick, so an empty cache starts
        // a fetch right away.
        questions = AppConfigManager.getInstance(getActivity()).getConfigModule().getFriendImpressionQuestions();
        questionTextView.setText(pickRandomQuestion());

        changeQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionTextView.setText(pickRandomQuestion());
            }
        });

        return rootView;
    }

    /**
     * The fetched list is used only on the next pick; the text already shown is not changed when
     * the fetch finishes.
     */
    private void loadQuestions() {
        AppConfigManager.getInstance(getActivity()).fetchConfig(new AppConfigManager.ConfigListener() {
            @Override
            public void onFinish(AppConfigModule configModule) {
                questions = AppConfigManager.getInstance(getActivity()).getConfigModule()
                        .getFriendImpressionQuestions();
            }
        });
    }

    private String pickRandomQuestion() {
        String question;
        if (AppUtils.isNullOrEmpty((Collection<?>) questions)) {
            loadQuestions();
            question = getActivity().getString(R.string.friend_impression_default_question);
        } else {
            // Compares against the displayed text and redraws until it differs; with a single
            // question that question is returned even if already shown.
            Random random = new Random();
            String currentQuestion = questionTextView.getText().toString();
            question = questions.get(random.nextInt(questions.size()));
            // Pick again while the question matches the one currently shown
            while (StringUtils.equals(currentQuestion, question) && questions.size() > 1) {
                question = questions.get(random.nextInt(questions.size()));
            }
        }

        return question;
    }

    /**
     * Returns whatever is displayed, the default question included.
     */
    @Override
    public String getText() {
        return questionTextView.getText().toString();
    }
}
