/*
 * Lets a user send a comment to the bank with a name, mobile number, branch code and description,
 * and view earlier comments with their replies. Each sent comment is stored in the local comment
 * table with the tracking code the service returns and an empty reply. showComments lists that
 * table in a dialog. onCommentAction, called for a listed row, asks the service for the reply,
 * saves it and reopens the list. The branch code can be typed or picked from
 * SelectBranchOldActivity, whose result arrives in onActivityResult. Service calls run in the
 * background and report back on the UI thread.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellevio.mobilebankansar.BankService;
import com.ellevio.mobilebankansar.HamrahBankAnsarApplication;
import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.activity.LoginActivity;
import com.ellevio.mobilebankansar.activity.SelectBranchOldActivity;
import com.ellevio.mobilebankansar.adapter.CommentAdapter;
import com.ellevio.mobilebankansar.callback.CommentActionListener;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.task.BackgroundTask;
import com.ellevio.mobilebankansar.task.TaskRunner;
import com.ellevio.mobilebankansar.model.CommentBean;
import com.ellevio.mobilebankansar.model.CommentReplyBean;
import com.ellevio.mobilebankansar.model.room.CommentRoom;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarEditTextView;
import com.ellevio.mobilebankansar.widget.AnsarTextView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.List;

public final class CommentsFragment extends MainBaseFragment implements CommentActionListener {

    /**
     * Form fields that the send button reads and validates.
     */
    private AnsarEditTextView nameField, mobileField, branchCodeField, descField;
    private AnsarButton sendButton;
    private AnsarButton commentsButton;
    private AnsarButton branchesButton;

    /**
     * Reads every stored comment and shows them in an expandable list dialog; an empty table only
     * shows an error message and opens no dialog.
     */
    public void showComments() {
        final List<CommentRoom> commentList = HamrahBankAnsarApplication.getInstance().getDatabase().commentDao().select();

        if (commentList.size() == 0) {
            AppUtils.showMessageRes(getActivity(), R.string.error_no_comments, 1);
            return;
        }

        Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_comments, true);

        ListView commentsView = (ListView) dialog.findViewById(R.id.listview);

        CommentAdapter adapter = new CommentAdapter(getActivity(), R.layout.row_comment, commentList , this);

        // Wraps the row adapter so that the toggle view in each row slides that row's expandable
        // view open and closed.
        SlideExpandableListAdapter animationAdapter = new SlideExpandableListAdapter(adapter, R.id.toggle, R.id.expandable, R.id.arrow);

        commentsView.setAdapter(animationAdapter);
    }


    @Override
    public void onCommentAction(final CommentRoom aComment, int position) {
        TaskRunner.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                CommentReplyBean replyBean = new CommentReplyBean(aComment.getMobile(), aComment.getCode());
                try {
                    final String reply = BankService.get(getActivity()).replyToComment(replyBean);
                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            if (reply != null) {
                                aComment.setReply(reply);
                                HamrahBankAnsarApplication.getInstance().getDatabase().commentDao().update(aComment);
                                showComments();
                            }
                        }
                    });

                } catch (final ServiceException exception) {
                    // On failure the message is shown and the send button's icon is restored,
                    // which is the same handling the send flow uses.
                    TaskRunner.runOnUi(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logException(exception);
                            AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                            sendButton.showIcon();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the branches button uses to start SelectBranchOldActivity. Only
        // an OK result that carries a 4-character "code" extra fills the branch code field, which
        // matches the field's 4-digit cap. Any other result leaves the field unchanged.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    String code = data.getExtras().getString("code");
                    if (code != null && code.length() == 4) {
                        branchCodeField.setText(code);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);

        sendButton = (AnsarButton) rootView.findViewById(R.id.button);
        commentsButton = (AnsarButton) rootView.findViewById(R.id.comments_button);
        nameField = (AnsarEditTextView) rootView.findViewById(R.id.name);
        mobileField = (AnsarEditTextView) rootView.findViewById(R.id.mobile);
        branchCodeField = (AnsarEditTextView) rootView.findViewById(R.id.branch_code);
        descField = (AnsarEditTextView) rootView.findViewById(R.id.desc);
        branchesButton = (AnsarButton) rootView.findViewById(R.id.branches);

        nameField.setIcon(R.drawable.current_username);
        nameField.setHint(getString(R.string.name_family));

        mobileField.setIcon(R.drawable.phone);
        mobileField.setHint(getString(R.string.mobile_number));
        // Mobile numbers are capped at 11 digits and prefilled with "09", the prefix the send
        // check requires, and the cursor is placed after that prefix.
        mobileField.setMax(11);
        mobileField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileField.setText("09");
        mobileField.enableMobileInput();
        mobileField.setSelection(mobileField.getText().length());

        branchCodeField.setIcon(R.drawable.shaba_payid);
        branchCodeField.setHint(getString(R.string.branch_code));
        // Branch codes are capped at 4 digits, the exact length that sending and the branch picker
        // require.
        branchCodeField.setMax(4);
        branchCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);

        descField.setIcon(R.drawable.letter);
        descField.setHint(getString(R.string.comment_desc));
        descField.setSingleLine(false);

        sendButton.setIcon(R.drawable.confirm);
        sendButton.setText(getString(R.string.send));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the button is disabled.
                if (!sendButton.isEnabled()) return;
                // Checks run in order and stop at the first failure, putting an error on that
                // field. The name must be 2 to 200 characters, and an empty name gets its own
                // message. The mobile number must be at least 11 characters and start with 09;
                // with the 11-digit cap that means exactly 11. The branch code must be exactly 4
                // characters, and the description 30 to 1000.
                if (nameField.getText().length() <= 0) {
                    nameField.setError(getString(R.string.error_empty));
                    return;
                }

                if (nameField.getText().length() < 2 || nameField.getText().length() > 200) {
                    nameField.setError(getString(R.string.error_comment_name));
                    return;
                }

                final String mobile = mobileField.getText();
                if (mobile.length() < 11) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (!mobile.startsWith("09")) {
                    mobileField.setError(getString(R.string.error_mobile_num));
                    return;
                }

                if (branchCodeField.getText().length() != 4) {
                    branchCodeField.setError(getString(R.string.error_invalid_branch_code));
                    return;
                }

                // English digits in the description are converted to Persian digits before the
                // length checks. The converted text is what is sent and stored. For example, a
                // 29-character text fails and a 30-character text passes.
                final String desc = AppUtils.englishToPersianDigits(descField.getText());
                if (desc.length() <= 0) {
                    descField.setError(getString(R.string.error_empty));
                    return;
                }

                if (desc.length() < 30 || desc.length() > 1000) {
                    descField.setError(getString(R.string.error_comment_desc));
                    return;
                }

                final String name = nameField.getText();
                final String branchCode = branchCodeField.getText();
                // Shows loading on the button; both the success and the failure path below restore
                // its icon with showIcon.
                sendButton.showLoadingKeepText();
                TaskRunner.runInBackground(new BackgroundTask() {
                    @Override
                    public void run() {
                        // Name, mobile and branch code are the values validated above. The
                        // description is the converted value captured above.
                        final CommentBean comment = new CommentBean(name, mobile,
                                branchCode, desc);
                        try {
                            // Returns the tracking code for the comment, which the confirmation
                            // dialog shows and which is stored with the saved row.
                            final String code = BankService.get(getActivity()).sendComment(comment);
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {

                                    // Reuses the general dialog layout as a one-button
                                    // confirmation: the title reports success, the text shows the
                                    // tracking code, and the second button is hidden.
                                    Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general, true);
                                    AnsarTextView title = (AnsarTextView) dialog.findViewById(R.id.delete_title);
                                    title.setText(getActivity().getString(R.string.comment_sent));
                                    title.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.red6));

                                    AnsarTextView text = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                                    text.setText("\n" + String.format("\n شماره پیگیری: %s", code));

                                    AnsarTextView yesBtn = (AnsarTextView) dialog.findViewById(R.id.yes);
                                    yesBtn.setText(getActivity().getString(R.string.confirm));

                                    AnsarTextView noBtn = (AnsarTextView) dialog.findViewById(R.id.no);
                                    noBtn.setVisibility(View.GONE);
                                    yesBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.dismissDialog(getActivity());
                                        }
                                    });

                                    sendButton.showIcon();
                                    // Resets the form to its starting state, with the mobile field
                                    // keeping its "09" prefix. The comment is then stored with an
                                    // empty reply so showComments can list it and onCommentAction
                                    // can fill in the reply later.
                                    nameField.setText("");
                                    mobileField.setText("09");
                                    branchCodeField.setText("");
                                    descField.setText("");
                                    HamrahBankAnsarApplication.getInstance().getDatabase().commentDao().insert(new CommentRoom(code, mobile, desc, ""));
                                }
                            });
                        } catch (final ServiceException exception) {
                            TaskRunner.runOnUi(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logException(exception);
                                    AppUtils.showMessage(getActivity(), exception.getMessage(), 1);
                                    sendButton.showIcon();
                                }
                            });
                        }
                    }
                });
            }
        });

        branchesButton.hideIconAndProgress();
        branchesButton.setText(getString(R.string.branches2));
        // Opens the branch picker for a result and applies the enter and exit animations to that
        // transition.
        branchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectBranchIntent = new Intent(getActivity(), SelectBranchOldActivity.class);
                startActivityForResult(selectBranchIntent, 1000);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        commentsButton.setIcon(R.drawable.sms);
        commentsButton.setText(getString(R.string.comment_reply));
        commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments();
            }
        });

        // When the host is LoginActivity, its menu icons are hidden; in any other host the action
        // items are cleared.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).hideMenuIcons();
        } else {
            clearActionItems();
        }

        return rootView;
    }
}
