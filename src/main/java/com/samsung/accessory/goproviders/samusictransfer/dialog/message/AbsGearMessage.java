package com.samsung.accessory.goproviders.samusictransfer.dialog.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;

/**
 * Implement this if a new gear dialog must be implemented.
 * This gives the dialog fragments the text to fill in the slots and a listeners for the buttons.
 */
public abstract class AbsGearMessage implements IDialogMessage {
    /**
     * Implementations can use these keys for the {@linkplain Bundle} of the Builder.
     */
    public static final class Key {
        /**
         * Use the title to describe the most important point of the dialog.
         */
        public static final String TITLE = "msg_title";
        /**
         * Use this to describe more about the message.
         */
        public static final String CONTENT = "msg_content";
        /**
         * Text of the optional checkbox.
         */
        public static final String CHECKBOX_TEXT = "msg_checkbox";

        /**
         * The button keys are package-private, so outside code sets button text only through the
         * Builder setters.
         */
        static final String POSITIVE = "msg_positive";
        static final String NEGATIVE = "msg_negative";
        static final String NEUTRAL = "msg_neutral";
    }

    @NonNull
    protected final Activity mActivity;
    /**
     * May be null. Every getter then returns null, which AlertDialogFragment treats as leaving
     * that slot empty.
     */
    @Nullable
    protected final Bundle mBundle;

    protected AbsGearMessage(final Activity activity, final Bundle bundle) {
        mActivity = activity;
        mBundle = bundle;
    }

    @Override
    public String getTitle() {
        return mBundle == null ? null : mBundle.getString(Key.TITLE);
    }

    @Override
    public String getContent() {
        return mBundle == null ? null : mBundle.getString(Key.CONTENT);
    }

    @Override
    public String getCheckboxText() {
        return mBundle == null ? null : mBundle.getString(Key.CHECKBOX_TEXT);
    }

    @Override
    public String getPositiveText() {
        return mBundle == null ? null : mBundle.getString(Key.POSITIVE);
    }

    @Override
    public String getNegativeText() {
        return mBundle == null ? null : mBundle.getString(Key.NEGATIVE);
    }

    @Override
    public String getNeutralText() {
        return mBundle == null ? null : mBundle.getString(Key.NEUTRAL);
    }

    /**
     * These defaults do nothing. A button that has text but no override just dismisses the dialog.
     */
    @Override
    public void doPositive(final AlertDialogFragment.ViewHolder holder) {
    }

    @Override
    public void doNegative(final AlertDialogFragment.ViewHolder holder) {
    }

    @Override
    public void doNeutral(final AlertDialogFragment.ViewHolder holder) {
    }

    /**
     * The builder gives a simple access to the {@linkplain Bundle}.
     * The {@linkplain Bundle} has all constants which every {@linkplain IDialogMessage} can decide
     * if and how they are used.
     */
    public static final class Builder {
        /**
         * Writes into the given bundle, not a copy. build() returns that same instance, so values
         * already in it stay unless a setter overwrites them.
         */
        private final Bundle mBundle;

        public Builder(final Bundle bundle) {
            mBundle = bundle;
        }

        /**
         * A null title is stored as null and read back as null, so the slot is left empty.
         */
        public Builder setTitle(final String title) {
            mBundle.putString(Key.TITLE, title);
            return this;
        }

        public Builder setContent(final String content) {
            mBundle.putString(Key.CONTENT, content);
            return this;
        }

        public Builder setCheckboxText(final String checkboxText) {
            mBundle.putString(Key.CHECKBOX_TEXT, checkboxText);
            return this;
        }

        public Builder setPositiveText(final String positiveText) {
            mBundle.putString(Key.POSITIVE, positiveText);
            return this;
        }

        public Builder setNegativeText(final String negativeText) {
            mBundle.putString(Key.NEGATIVE, negativeText);
            return this;
        }

        public Builder setNeutralText(final String negativeText) {
            mBundle.putString(Key.NEUTRAL, negativeText);
            return this;
        }

        /**
         * Lets subclasses carry extra values under their own keys. Reusing a msg_ key above
         * overwrites that slot.
         */
        public Builder setString(@NonNull final String key, final String value) {
            mBundle.putString(key, value);
            return this;
        }

        public Builder setInteger(@NonNull final String key, final int value) {
            mBundle.putInt(key, value);
            return this;
        }

        public Bundle build() {
            return mBundle;
        }
    }
}
