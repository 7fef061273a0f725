package com.zennotec.basic.voice;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The injected version of the {@link VoiceAiModel} class.<br/>
 * Usage : obtain the shared instance of {@link VoiceAiModel} through {@link #getInstance_(android.content.Context)}.<br/>
 * {@link #afterInject()} will be called at the end of all injections.<br/>
 */
public final class VoiceAiModel_
        extends VoiceAiModel {

    private static VoiceAiModel_ instance_;
    private Context context_;

    /**
     * @see #getInstance_(android.content.Context)
     */
    private VoiceAiModel_(Context context) {

        context_ = context;

    }

    /**
     * The static factory to retrieve the shared instance of the bean.<br/>
     * The instance is created and injected on the first call.
     *
     * @param context The Android context
     * @return the shared instance of bean {@link VoiceAiModel}
     */
    public static VoiceAiModel_ getInstance_(
            Context context) {

        if (instance_ == null) {
            // The current view-change notifier is detached while the bean is built and restored
            // afterwards, so injecting this singleton does not register with whatever screen is
            // being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeping the application context instead of the caller's stops the shared instance
            // from holding on to an activity.
            instance_ = new VoiceAiModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;

    }

    private void init_() {

        afterInject();

    }

}
