/*
 * Draws an icon-only button from its own layout. The icon is set on demand and made visible when
 * it is set.
 */
package com.ellevio.mobilebankansar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellevio.mobilebankansar.R;

public class AnsarButtonEdit extends RelativeLayout
{
    private ImageView icon;
    private RelativeLayout background;
    /**
     * Nothing in this class changes it, so isEnabled returns it instead of the View's own state.
     */
    private boolean enabled = true;
    private Context context;


    public AnsarButtonEdit(Context context)
    {
        super(context);
        this.context = context;
    }

    public AnsarButtonEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
    }

    public AnsarButtonEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this layout, so the icon and background become its children.
        View view = inflater.inflate(R.layout.custom_edit_button, this, true);
        icon = (ImageView) view.findViewById(R.id.image);
        background = (RelativeLayout) view.findViewById(R.id.background);
    }

    public void setIcon(int iconId)
    {
        // The icon is shown only once one is set here.
        icon.setImageResource(iconId);
        icon.setVisibility(VISIBLE);
    }
}
