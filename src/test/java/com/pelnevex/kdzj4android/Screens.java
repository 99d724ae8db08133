/*
 * Turns a screen into plain text for test assertions. The recursive describe walks the view tree
 * depth-first, in child order, and writes one newline-ended line for each visible WebView (its
 * last loaded URL, read through the Robolectric shadow) and for each visible TextView that has
 * text or a hint. The public methods either put the activity's name on top or flatten the lines
 * with " | ".
 */
package com.pelnevex.kdzj4android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/** Text of what a screen shows: the activity, then each visible view with text, state or a loaded page. */
public final class Screens {
    private Screens() {
    }

    public static String describe(Activity activity) {
        // The heading uses the simple class name, so a SettingsAct screen starts with "==
        // SettingsAct".
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Every visible text of the view tree, joined by " | ". */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, out);
        // Every line ends in a newline, so the result also ends in a separator: texts "A" and "B"
        // give "A | B | ".
        return out.toString().replace("\n", " | ");
    }

    private static void describe(View view, StringBuilder out) {
        // Returning here also skips every child, so a visible view inside a hidden or gone parent
        // is never written.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Checkable views show [x] or [ ]; any other TextView is marked [*] when disabled or
            // selected, so a disabled button reading (60) comes out as "[*] (60)".
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ")
                    : (!view.isEnabled() || view.isSelected() ? "[*] " : "");
            // Text is trimmed. With empty text the hint is written in angle brackets, and with
            // neither, nothing is written for this view.
            if (text != null && text.length() > 0) {
                out.append(state).append(text.toString().trim()).append("\n");
            } else if (((TextView) view).getHint() != null) {
                out.append(state).append("<").append(((TextView) view).getHint()).append(">\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
