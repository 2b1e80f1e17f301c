/*
 * Each test configures ElsatoDialogFragment through its setters before showing it, because the
 * shown view reflects that state, then reads the view and clicks its three buttons.
 */
package nl.elsato.cornellnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElsatoDialogFragmentTest {

    /**
     * A freshly launched MainActivity hosts the dialog; idling the main looper runs the queued
     * fragment transaction, without which getView would still be null.
     */
    private static View show(ElsatoDialogFragment dialog) {
        dialog.show(MainActivityTest.launch().getSupportFragmentManager(), "caller");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void clicksReachOnlyEnabledButtons() {
        List<String> clicks = new ArrayList<>();
        ElsatoDialogFragment dialog = new ElsatoDialogFragment();
        dialog.setTitleResourceId(R.string.app_name);
        dialog.setLeftButtonTextResourceId(R.string.print);
        dialog.setLeftButtonEnabled(true);
        dialog.setLeftButtonClickListener(v -> clicks.add("left"));
        dialog.setRightButtonClickListener(v -> clicks.add("right"));
        dialog.setCenterButtonClickListener(v -> clicks.add("center"));
        // setCenterButtonVisible returns whether the value changed: true when it hides the visible
        // button, false for the repeat call.
        assertTrue(dialog.setCenterButtonVisible(false));
        assertFalse(dialog.setCenterButtonVisible(false));
        View view = show(dialog);
        assertEquals("Cornell Notes", ((TextView) view.findViewById(R.id.title)).getText().toString());
        Button left = view.findViewById(R.id.leftbutton);
        Button right = view.findViewById(R.id.rightbutton);
        Button center = view.findViewById(R.id.dismiss);
        assertEquals("Print", left.getText().toString());
        // The right button was never enabled, so it stays visible but disabled and its listener
        // must not fire.
        assertEquals(View.VISIBLE, right.getVisibility());
        assertFalse(right.isEnabled());
        assertEquals(View.INVISIBLE, center.getVisibility());
        left.performClick();
        right.performClick();
        center.performClick();
        // Only the enabled left button's listener ran, and the dialog is still open after all
        // three clicks.
        assertEquals(List.of("left"), clicks);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void centreButtonWithoutListenerAlwaysCloses() {
        ElsatoDialogFragment dialog = new ElsatoDialogFragment();
        dialog.setCenterButtonEnabled(false);
        Button center = show(dialog).findViewById(R.id.dismiss);
        // Without a listener, the centre button ignores setCenterButtonEnabled(false) and
        // dismisses the dialog.
        assertTrue(center.isEnabled());
        center.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}
