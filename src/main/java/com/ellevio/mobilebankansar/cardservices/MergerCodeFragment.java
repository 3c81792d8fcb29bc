/*
 * Shows a code made by TokenGenerator.createToken for the current activity, lets the user copy it
 * to the clipboard, and opens a help dialog from the notice icon. The code is created once each
 * time the view is built in onCreateView. The copy listener captures the same string that is
 * displayed, so it copies exactly what the user sees. The fragment clears the back handler and the
 * host's action items, so no toolbar icons show on this screen.
 */
package com.ellevio.mobilebankansar.cardservices;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.error.ServiceException;
import com.ellevio.mobilebankansar.utils.AppUtils;
import com.ellevio.mobilebankansar.utils.TokenGenerator;
import com.ellevio.mobilebankansar.widget.AnsarButton;
import com.ellevio.mobilebankansar.widget.AnsarTextView;

public class MergerCodeFragment extends MainBaseFragment
{
    private AnsarTextView codeText;
    private AnsarButton copyButton;
    private ImageView noticeIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_merger_bank_entrance_code, container, false);
        codeText = (AnsarTextView) view.findViewById(R.id.code);
        copyButton = (AnsarButton) view.findViewById(R.id.copy);
        noticeIcon = (ImageView) view.findViewById(R.id.notice);

        String token;
        // On ServiceException the error is logged and shown, and the code is left empty. The
        // screen then shows no code, and the copy button is disabled.
        try
        {
            token = TokenGenerator.createToken(getActivity());
        }
        catch (ServiceException e)
        {
            AppUtils.logException(e);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            copyButton.setEnabled(false);
            token = "";
        }
        // token is assigned in both the try and the catch, so Java does not treat it as
        // effectively final; this copy is what the anonymous listener captures.
        final String code = token;
        codeText.setText(code);
        copyButton.setIcon(R.drawable.confirm);
        copyButton.setText(R.string.save_code);
        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On a failed token the button was disabled above, so this listener only ever runs
                // with a created code.
                AppUtils.copyToClipboard(code);
                AppUtils.showMessageRes(getActivity(), R.string.copied, Toast.LENGTH_SHORT);
            }
        });
        this.noticeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on every tap of the notice icon, reusing the general
                // scrollable layout.
                Dialog dialog = AppUtils.createDialog(getActivity(), R.layout.dialog_general_scrollable, true);
                ((AnsarTextView) dialog.findViewById(R.id.delete_title)).setText(getContext().getString(R.string.help));
                AnsarTextView txt = (AnsarTextView) dialog.findViewById(R.id.delete_desc);
                // The help text is desc1, a blank line, then desc2 to desc6 one per line; every
                // line ends with a newline, so the text ends with one too.
                String text = "";
                text += getString(R.string.merge_token_dialog_desc1) + "\n";
                text += "\n";
                text += getString(R.string.merge_token_dialog_desc2) + "\n";
                text += getString(R.string.merge_token_dialog_desc3) + "\n";
                text += getString(R.string.merge_token_dialog_desc4) + "\n";
                text += getString(R.string.merge_token_dialog_desc5) + "\n";
                text += getString(R.string.merge_token_dialog_desc6) + "\n";
                txt.setText(text);
                AnsarButton getToken = (AnsarButton)dialog.findViewById(R.id.getToken);
                // The shared layout's getToken button is hidden, since the code is already shown
                // on this screen.
                getToken.setVisibility(View.GONE);
                AnsarButton close = (AnsarButton)dialog.findViewById(R.id.ok);
                close.setText(getContext().getString(R.string.close));
                close.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is closed through AppUtils.dismissDialog with the context
                        // rather than through the dialog object.
                        AppUtils.dismissDialog(getContext());
                    }
                });
            }
        });
        // Passing null clears any back handler that an earlier fragment left on the host.
        setBackHandler(null);
        clearActionItems();
        return view;
    }
}
