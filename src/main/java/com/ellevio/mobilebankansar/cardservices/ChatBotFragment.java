/*
 * Runs a chat with the bank's bot: the user's text is sent to the service with a session id, and
 * the reply is appended to a RecyclerView list. onCreateView reads the "main" argument to start
 * either a main or a regular session in the background, and to choose where back leads: finishing
 * the activity or returning to CardServiceFragment. Sending a message sets the loading flag, and
 * while it is set, back opens a rating dialog instead of leaving. Both text inputs are filtered by
 * watchers that trim characters until the text matches an input pattern.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.adapter.ChatBotAdapter;
import com.ellevio.mobilebankansar.callback.BackListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.model.ChatBot;
import com.ellevio.mobilebankansar.model.ChatBotRatingRequestBean;
import com.ellevio.mobilebankansar.model.ChatBotRequestBean;
import com.ellevio.mobilebankansar.model.GetChatBotResponseBean;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.ellevio.mobilebankansar.widget.CircularProgress;

import java.util.ArrayList;

public final class ChatBotFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageView sendButton;
    private EditText inputText;
    private ListView suggestionList;
    private CircularProgress progressBar;
    /**
     * Filled on the UI thread by startSession once the service answers. Until then it is null, and
     * any message or rating is sent with a null session id.
     */
    private String sessionId;
    /**
     * Copied from the "main" argument. It picks the exit taken from the rating dialog, matching
     * the back handler chosen in onCreateView.
     */
    private boolean fromMain;
    /**
     * rules for watching input text to drop the last typed character when the text doesn't match the input pattern
     */
    private TextWatcher inputFilterWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        private boolean matchesPattern(CharSequence s) {
            if (AppUtils.getInputPattern(6).matcher(s).matches())
                return true;

            return false;
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Removes the final character, which is not necessarily the one just typed. setText
            // fires this watcher again with the shorter text, so trimming repeats one character at
            // a time until the text matches pattern 6 or is empty.
            if (!matchesPattern(editable)) {
                if (inputText.getText().toString() != null) {
                    if (inputText.getText().toString().length() > 0) {
                        inputText.setText(inputText.getText().toString().substring(0, inputText.getText().toString().length() - 1));
                        // Puts the caret back at the end of the shortened text.
                        inputText.setSelection(inputText.getText().length());
                    }
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chatbot, container, false);

        // title
        sendInitialMessage(getString(R.string.card_services_tab20));

        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        suggestionList = view.findViewById(R.id.suggestionList);
        progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
        sendButton = (ImageView) view.findViewById(R.id.send);
        inputText = (EditText) view.findViewById(R.id.input);

        inputText.setTypeface(AppUtils.getSansTypeface(getActivity()));
        // Suggestions and progress start hidden, and the suggestion list is hidden again on every
        // send.
        suggestionList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // layout manager and adapter
        final ChatBotAdapter adapter = new ChatBotAdapter(getActivity(), new ArrayList<ChatBot>());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //adding input limitations
        inputText.addTextChangedListener(inputFilterWatcher);

        // create session id
        try {
            // Without arguments, no session is started, no back handler is installed and the
            // action items are left as they are.
            if (getArguments() != null) {
                fromMain = getArguments().getBoolean("main");

                // The two branches differ only in the kind of session started and in where back
                // leads.
                if (getArguments().containsKey("main") && getArguments().getBoolean("main")) {
                    startSession(true);
                    clearActionItems();
                    setBackHandler(new BackListener() {
                        @Override
                        public void doBack() {
                            // isLoading is true from the first send until a rating-dialog button
                            // resets it. Once the user has sent a message, back asks for a rating;
                            // before that, it finishes the activity.
                            if (isLoading())
                                showRatingDialog();
                            else
                                getActivity().finish();
                        }
                    });
                } else {
                    startSession(false);
                    clearActionItems();
                    setBackHandler(new BackListener() {
                        @Override
                        public void doBack() {
                            if (isLoading())
                                showRatingDialog();
                            else
                                showFragment(new CardServiceFragment(), getString(R.string.card_services));
                        }
                    });
                }
            }
        } catch (ServiceException e) {
            AppUtils.logException(e);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                suggestionList.setVisibility(View.GONE);

                final String text = inputText.getText().toString();
                // Empty input is ignored: nothing is added or sent, and the loading flag is
                // untouched.
                if (text.length() == 0)
                    return;

                // This flag is what later turns back into the rating dialog. In this fragment,
                // only the rating dialog's buttons reset it.
                setLoading(true);

                inputText.setText("");

                AppUtils.hideKeyboardDelayed(inputText);

                // add human input
                adapter.getBots().add(new ChatBot(text, 1));
                // Type 1 marks the user's own message. The insert is announced for the last
                // position, which is the item just added.
                adapter.notifyItemInserted(adapter.getItemCount() - 1);

                // get response
                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // Sends the text captured before the input was cleared, together with
                            // whatever sessionId holds at this moment.
                            final GetChatBotResponseBean response = BankService.from(getActivity()).sendMessage(new ChatBotRequestBean(text, sessionId));
                            TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    assert response != null;
                                    // Only the data of the first message in the reply body is
                                    // shown, added with type 0 for the bot side.
                                    adapter.getBots().add(new ChatBot(response.getBody().getMsg()[0].getData(),
                                            0));
                                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                }
                            });
                        } catch (ServiceException e) {
                            // On failure the error is only logged: no bot reply is added and the
                            // loading flag stays set.
                            AppUtils.logException(e);
                        }
                    }
                });
            }
        });

        return view;
    }

    /** Starts the chat session on a worker thread (the bank answers over the network) and keeps its id on the main thread. */
    private void startSession(final boolean main) {
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public void run() {
                try {
                    // The flag passed from onCreateView selects startMainSession or startSession.
                    final String id = main ? BankService.from(getActivity()).startMainSession() : BankService.from(getActivity()).startSession();
                    TaskRunner.runOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            sessionId = id;
                        }
                    });
                } catch (ServiceException e) {
                    // On failure sessionId keeps its previous value, null for a new fragment.
                    AppUtils.logException(e);
                }
            }
        });
    }

    /**
     * Builds a dialog with five stars, a comment field limited to 500 characters, and cancel and
     * submit buttons. Both buttons clear the loading flag and leave the chat the same way the back
     * handler would.
     */
    private void showRatingDialog() {
        final Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_rating_chatbot, false);

        AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.cleardataTitle);
        title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.black));

        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating);
        ratingBar.setNumStars(5);

        final AnsarEditTextView commentInput = (AnsarEditTextView) dialog.findViewById(R.id.mobile);
        commentInput.setIcon(R.drawable.letter);
        commentInput.setHint(getString(R.string.comment_text));
        commentInput.setSingleLine(false);
        commentInput.setMax(500);

        /**
         * rules for watching comment text to drop the last typed character when the text doesn't match the input pattern
         */
        TextWatcher commentWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            private boolean matchesPattern(CharSequence s) {
                if (AppUtils.getInputPattern(0).matcher(s).matches())
                    return true;

                return false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // As with the message input, setText re-triggers this watcher, so characters are
                // dropped from the end until the comment matches pattern 0 or is empty. Unlike the
                // message input, the caret is not moved here.
                if (!matchesPattern(editable)) {
                    if (commentInput.getText().toString() != null) {
                        if (commentInput.getText().toString().length() > 0) {
                            commentInput.setText(commentInput.getText().toString().substring(0, commentInput.getText().toString().length() - 1));
                        }
                    }
                }

            }
        };
        commentInput.getEditText().addTextChangedListener(commentWatcher);

        // A one-element array lets the listener update the value that the submit button later
        // reads. It stays 0 if the bar is never touched.
        final float[] ratings = new float[1];
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratings[0] = v;

                // A rating below 1 is raised to 1. Because setRating fires this listener again,
                // dragging to 0 first stores 0 and then stores 1.
                if (v < 1) {
                    ratingBar.setRating(1);
                }
            }
        });

        final AnsarButton returnButton = (AnsarButton) dialog.findViewById(R.id.returnButton);
        returnButton.setBackground(R.attr.background_rect11);
        returnButton.setText(getString(R.string.cancel));
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no rating; it closes the dialog, clears the flag and exits.
                AppUtils.dismissDialog(getActivity());
                setLoading(false);

                if (fromMain) {
                    getActivity().finish();
                } else {
                    showFragment(new CardServiceFragment(), getString(R.string.card_services));
                }
            }
        });

        final AnsarButton submitButton = (AnsarButton) dialog.findViewById(R.id.submitButton);
        submitButton.setIcon(R.drawable.confirm);
        submitButton.setText(getString(R.string.confirm));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the button is disabled.
                if (!submitButton.isEnabled())
                    return;

                setLoading(false);

                TaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        try {
                            // Sent without waiting for the result: the rating becomes text, so 4
                            // stars is sent as "4.0", together with the session id and the
                            // comment. A failure is only logged.
                            BankService.from(getActivity()).submitRating(new ChatBotRatingRequestBean(String.valueOf(ratings[0]), sessionId, commentInput.getText()));
                        } catch (ServiceException e) {
                            AppUtils.logException(e);
                        }
                    }
                });

                // Navigation happens at once and does not wait for the rating request to finish.
                if (fromMain) {
                    getActivity().finish();
                } else {
                    showFragment(new CardServiceFragment(), getString(R.string.card_services));
                }

                AppUtils.dismissDialog(getActivity());
            }
        });
    }

    private int selectedIndex = 0;

    /**
     * Posts the title change 100 ms later through a Handler on the calling thread, which is the UI
     * thread when called from onCreateView, so setScreenTitle runs after view creation has
     * returned.
     */
    private void sendInitialMessage(String message) {
        final String text = message;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenTitle(text);
            }
        }, 100);
    }
}
