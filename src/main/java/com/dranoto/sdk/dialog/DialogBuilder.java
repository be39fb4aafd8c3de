/*
 * Collects texts, a listener, a style, a size and an optional view through setters that return the
 * concrete builder type, so chained calls keep the subclass's methods available. Subclasses call
 * createContent to build the view, forward their cancel hook to onCancel, and call applySize once
 * the window exists. Each click handler reads the listener field when clicked, so the listener set
 * at that moment is the one called.
 */
package com.dranoto.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dranoto.sdk.R;

/**
 * What both dialog builders share. The content is layout dialog_default (title, message, the two
 * buttons; a part without text is hidden). A view given to setView takes the message's place, or
 * the whole content when it holds buttonPositive or buttonNegative itself. A button click reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, then dismisses; a cancel reports
 * BUTTON_NEUTRAL.
 */
public abstract class DialogBuilder<T extends DialogBuilder<T>> {

    /**
     * Package-private so the builders in this package can read them when building their dialog.
     */
    CharSequence title;
    CharSequence message;
    CharSequence positive;
    CharSequence negative;
    DialogInterface.OnClickListener listener;
    View view;
    /**
     * Defaults to 0, which the Dialog constructor takes as the context's default dialog theme.
     */
    int style;
    /**
     * Until setSize is called, applySize leaves the window's layout alone.
     */
    private boolean sized;
    private int width;
    private int height;

    /**
     * Returns this as T; this holds because each subclass declares itself as T, as both builders
     * here do.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public T setPositiveButton(CharSequence label) {
        this.positive = label;
        return self();
    }

    public T setNegativeButton(CharSequence label) {
        this.negative = label;
        return self();
    }

    public T setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return self();
    }

    public T setSize(int width, int height) {
        this.sized = true;
        this.width = width;
        this.height = height;
        return self();
    }

    public T setStyle(int style) {
        this.style = style;
        return self();
    }

    public T setView(View view) {
        this.view = view;
        return self();
    }

    View createContent(Context context, DialogInterface dialog) {
        View root = view;
        // The view is detached from any old parent first, so it can be added again, for example
        // after an earlier show.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Example: a view holding buttonPositive becomes the whole content, and its own title,
        // message and button ids are bound. A view with neither button id is placed inside
        // dialog_default's dialogBody, replacing that body's children.
        if (root == null || (root.findViewById(R.id.buttonPositive) == null && root.findViewById(R.id.buttonNegative) == null)) {
            root = LayoutInflater.from(context).inflate(R.layout.dialog_default, null, false);
            if (view != null) {
                ViewGroup body = (ViewGroup) root.findViewById(R.id.dialogBody);
                body.removeAllViews();
                body.addView(view);
            }
        }
        // Binding runs on whichever root was chosen; a missing id or null text leaves that part as
        // the layout defines it.
        bindText(root.findViewById(R.id.title), title);
        bindText(root.findViewById(R.id.message), message);
        bindButton(root.findViewById(R.id.buttonPositive), positive, DialogInterface.BUTTON_POSITIVE, dialog);
        bindButton(root.findViewById(R.id.buttonNegative), negative, DialogInterface.BUTTON_NEGATIVE, dialog);
        return root;
    }

    /**
     * Only ever makes a part visible; a part without text keeps the visibility its layout gives
     * it.
     */
    private static void bindText(View target, CharSequence text) {
        if (target instanceof TextView && text != null) {
            ((TextView) target).setText(text);
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A button id missing from the root is skipped. Otherwise the click handler is attached even
     * when the label is null.
     */
    private void bindButton(View button, CharSequence label, final int which, final DialogInterface dialog) {
        if (button == null) {
            return;
        }
        bindText(button, label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener hears the click before the dialog is dismissed.
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }

    void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        }
    }

    /**
     * Needs the dialog's window, so callers run it only once the dialog has been shown or started.
     */
    void applySize(Window window) {
        if (sized) {
            window.setLayout(width, height);
        }
    }
}
