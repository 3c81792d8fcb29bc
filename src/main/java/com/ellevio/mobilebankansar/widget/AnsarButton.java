/*
 * Draws a button from a layout with an icon, a text label and a circular progress bar over a
 * themed background. The show methods switch it between icon, text and loading looks. Loading
 * swaps in a disabled background and clears a private enabled flag, and isEnabled reports that
 * flag.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;
import com.ellevio.mobilebankansar.utils.AppUtils;

public final class AnsarButton extends RelativeLayout
{
	private ImageView icon;
	private AnsarTextView value;
	private CircularProgress progressBar;
	private RelativeLayout background;
	/**
	 * Only the show methods change this flag; the View's own enabled state is left alone.
	 */
	private boolean enabled = true;
	/**
	 * A theme attribute, not a drawable id; showIcon and showText resolve it again each time to
	 * restore the background after loading.
	 */
	private int backgroundRes = R.attr.background_rect1;
	private Context context;

	public AnsarButton(Context context)
	{
		super(context);
		this.context = context;
	}

	public AnsarButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public AnsarButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void showIcon()
	{
		// Leaves the text label's visibility as it was, so after showLoading the label stays
		// hidden.
		background.setBackgroundResource(AppUtils.getThemeAttrResourceId(context, backgroundRes));
		progressBar.setVisibility(GONE);
		icon.setVisibility(VISIBLE);
		enabled = true;
	}

	public void showText()
	{
		background.setBackgroundResource(AppUtils.getThemeAttrResourceId(context, backgroundRes));
		progressBar.setVisibility(GONE);
		icon.setVisibility(GONE);
		value.setVisibility(VISIBLE);
		enabled = true;
	}

	public void showLoading()
	{
		// Hides the keyboard with a delay before the loading state is shown.
		AppUtils.hideKeyboardDelayed(this);
		background.setBackgroundResource(AppUtils.getThemeAttrResourceId(context, R.attr.background_disable));
		progressBar.setVisibility(VISIBLE);
		icon.setVisibility(GONE);
		value.setVisibility(GONE);
		enabled = false;
	}

	/**
	 * Same as showLoading but leaves the text label visible next to the progress bar.
	 */
	public void showLoadingKeepText()
	{
		AppUtils.hideKeyboardDelayed(this);
		background.setBackgroundResource(AppUtils.getThemeAttrResourceId(context, R.attr.background_disable));
		progressBar.setVisibility(VISIBLE);
		icon.setVisibility(GONE);
		enabled = false;
	}

	public void hideIconAndProgress()
	{
		icon.setVisibility(GONE);
		progressBar.setVisibility(GONE);
	}

	@Override
	public boolean isEnabled()
	{
		// Returns false only between a loading call and the next showIcon or showText.
		return enabled;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this layout means findViewById on the result searches this view's own
		// children.
		View view = inflater.inflate(R.layout.custom_button, this, true);
		icon = (ImageView) view.findViewById(R.id.image);
		value = (AnsarTextView) view.findViewById(R.id.value);
		value.setTextColor(AppUtils.getThemeAttrValue(getContext(), R.attr.white));
		background = (RelativeLayout) view.findViewById(R.id.background);
		progressBar = (CircularProgress) view.findViewById(R.id.progressbar);
	}

	public void setBackground(int resId)
	{
		// Stored so that later showIcon and showText calls put the same background back.
		backgroundRes = resId;
		background.setBackgroundResource(AppUtils.getThemeAttrResourceId(context, resId));
	}

	public void setIcon(int iconId)
	{
		icon.setImageResource(iconId);
		icon.setVisibility(VISIBLE);
	}

	public void setText(int text)
	{
		value.setText(text);
	}

	public void setText(String text)
	{
		value.setText(text);
	}

	public void setTextSize(float size)
	{
		value.setTextSize(size);
	}
}
