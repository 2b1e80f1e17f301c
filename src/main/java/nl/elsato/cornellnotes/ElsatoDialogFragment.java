package nl.elsato.cornellnotes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Generic class for displaying fragments with one center button and bottom button bar.
 * Additional buttons are enabled by the parameters
 * Most parameters have a standard value (from the application R.strings).
 */
public class ElsatoDialogFragment extends DialogFragment {

    /**
     * These settings are read only in onCreateView, so they must be set before the dialog view is
     * built; the setters only store values and never update views that already exist.
     */
    private int captionResourceId = R.string.defaultDialogCaption;

    private int titleResourceId = R.string.defaultTitleCaption;
    private int textResourceId = R.string.defaultDialogMessageText;
    private int imgResourceId;

    private int leftButtonTextResourceId = R.string.defaultDismissButtonCaption;
    private int rightButtonTextResourceId = R.string.defaultDismissButtonCaption;
    private int centerButtonTextResourceId = R.string.defaultDismissButtonCaption;
    private boolean leftButtonEnabled = false;
    private boolean centerButtonEnabled = false;
    private boolean rightButtonEnabled = false;

    private Button center;
    private Button left;
    private Button right;

    private boolean leftButtonVisible = true;
    private boolean centerButtonVisible = true;
    private boolean rightButtonVisible = true;

    private View.OnClickListener leftButtonClickListener;
    private View.OnClickListener centerButtonClickListener;
    private View.OnClickListener rightButtonClickListener;

    /**
     * Sets the Dialog caption.
     * @param captionResourceId
     */
    public void setCaptionResourceId(int captionResourceId) {
        this.captionResourceId = captionResourceId;
    }
    /**
     * Sets the dialog title.
     * @param titleResourceId
     */
    public void setTitleResourceId(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    /**
     * Sets the caption on the left button, if enabled
     * Use a short text to make it readable in one line.
     * If "dismiss" is desired, this should be made by the caller's click Listener
     * @param leftButtonTextResourceId
     */
    public void setLeftButtonTextResourceId(int leftButtonTextResourceId) {
        this.leftButtonTextResourceId = leftButtonTextResourceId;
    }
    /**
     * Sets the caption on the right button, if enabled.
     * Use a short text to make it readable in one line.
     * If "dismiss" is desired, this should be made by the caller's click Listener
     * @param rightButtonTextResourceId
     */
    public void setRightButtonTextResourceId(int rightButtonTextResourceId) {
        this.rightButtonTextResourceId = rightButtonTextResourceId;
    }

    /**
     * Sets the caption on the central button, if enabled.
     * Use a short text to make it readable in one line.
     * If "dismiss" is desired, this should be made by the caller's click Listener
     * @param centerButtonTextResourceId
     */
    public void setCenterButtonTextResourceId(int centerButtonTextResourceId) {
        this.centerButtonTextResourceId = centerButtonTextResourceId;
    }

	/**
	 * Sets the listener that will be called when the button is clicked
	 * @param clickListener
	 */
	public void setLeftButtonClickListener(View.OnClickListener clickListener){
		this.leftButtonClickListener = clickListener;
	}
	/**
	 * Sets the listener that will be called when the button is clicked
	 * @param clickListener
	 */
	public void setCenterButtonClickListener(View.OnClickListener clickListener){
		this.centerButtonClickListener = clickListener;
	}
	/**
	 * Sets the listener that will be called when the button is clicked
	 * @param clickListener
	 */
	public void setRightButtonClickListener(View.OnClickListener clickListener){
		this.rightButtonClickListener = clickListener;
	}

	public void setLeftButtonEnabled(boolean enabled){
		this.leftButtonEnabled = enabled;
	}
	public void setCenterButtonEnabled(boolean enabled){
		this.centerButtonEnabled = enabled;
	}
	public void setRightButtonEnabled(boolean enabled){
		this.rightButtonEnabled = enabled;
	}

    public void setImgResourceId(int imgResourceId) {
        this.imgResourceId = imgResourceId;
    }

    public void setTextResourceId(int textResourceId) {
        this.textResourceId = textResourceId;
    }

    /**
     * Returns the visibility the button had before this call. For example, calling with false when
     * it was true stores false and returns true; calling with the current value returns it
     * unchanged. The center and right setters below work the same way.
     */
    public boolean setLeftButtonVisible(boolean leftButtonVisible) {
        boolean temp = leftButtonVisible;
        if (leftButtonVisible != this.leftButtonVisible) {
            temp = this.leftButtonVisible;
            this.leftButtonVisible = leftButtonVisible;
        }
        return temp;
    }

    public boolean setCenterButtonVisible(boolean centerButtonVisible) {
        boolean temp = centerButtonVisible;
        if (centerButtonVisible != this.centerButtonVisible) {
            temp = this.centerButtonVisible;
            this.centerButtonVisible = centerButtonVisible;
        }
        return temp;
    }

    public boolean setRightButtonVisible(boolean rightButtonVisible) {
        boolean temp = rightButtonVisible;
        if (rightButtonVisible != this.rightButtonVisible) {
            temp =  this.rightButtonVisible;
            this.rightButtonVisible = rightButtonVisible;
        }
        return temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the style and theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caption goes to the dialog window title, while the title and text go into the
        // inflated layout's own views.
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        // set standard strings
        getDialog().setTitle(captionResourceId);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(titleResourceId);
        TextView text = rootView.findViewById(R.id.text);
        text.setText(textResourceId);
        // Zero, the field default, leaves whatever image the layout defines.
        if (imgResourceId != 0) {
            ImageView img = rootView.findViewById(R.id.dlgImage);
            img.setImageResource(imgResourceId);
        }
        Button center = rootView.findViewById(R.id.dismiss);
        center.setText(centerButtonTextResourceId);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        int vis = centerButtonVisible ? View.VISIBLE : View.INVISIBLE;
        center.setVisibility(vis);
        // Without a caller listener, the center button always closes the dialog and is always
        // enabled, whatever setCenterButtonEnabled was given.
        if (centerButtonClickListener == null) {
            // no listener: use standard one
            center.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Close event
                    dismiss();
                }
            });
            center.setEnabled(true);
        } else {
            // With a caller listener, the enabled flag decides both whether the button can be
            // pressed and whether the listener is attached.
            center.setEnabled(centerButtonEnabled);
            if (centerButtonEnabled) {
                center.setOnClickListener(centerButtonClickListener);
            }
        }
        Button left = rootView.findViewById(R.id.leftbutton);
        left.setText(leftButtonTextResourceId);
        vis = leftButtonVisible ? View.VISIBLE : View.INVISIBLE;
        left.setVisibility(vis);
        // Left and right buttons start disabled, and their listener is attached only after
        // setLeftButtonEnabled or setRightButtonEnabled is called with true. Visibility and
        // enabling are set separately, so a button can be shown but disabled.
        left.setEnabled(leftButtonEnabled);
        if (leftButtonEnabled) {
            left.setOnClickListener(leftButtonClickListener);
        }
        Button right = rootView.findViewById(R.id.rightbutton);
        right.setText(rightButtonTextResourceId);
        vis = rightButtonVisible ? View.VISIBLE : View.INVISIBLE;
        right.setVisibility(vis);
        right.setEnabled(rightButtonEnabled);
        if (rightButtonEnabled) {
            right.setOnClickListener(rightButtonClickListener);
        }
        return rootView;
    }
}
