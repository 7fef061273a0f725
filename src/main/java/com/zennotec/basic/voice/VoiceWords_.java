package com.zennotec.basic.voice;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The injected version of the {@link VoiceWords} class.<br/>
 * Usage : obtain the shared instance of {@link VoiceWords} through {@link #getInstance_(android.content.Context)}.<br/>
 * VoiceWords holds a {@code new Handler()}, so the first call must come from the main thread.
 * {@link #transform()} and {@link #record()} run on the background executor.
 */
public final class VoiceWords_
        extends VoiceWords {

    private static VoiceWords_ instance_;
    private Context context_;

    /**
     * @see #getInstance_(android.content.Context)
     */
    private VoiceWords_(Context context) {

        context_ = context;

    }

    /**
     * The static factory to retrieve the shared instance of the bean.<br/>
     * The instance is created and injected on the first call.
     *
     * @param context The Android context
     * @return the shared instance of bean {@link VoiceWords}
     */
    public static VoiceWords_ getInstance_(
            Context context) {

        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VoiceWords_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;

    }

    private void init_() {
        this.voiceModel = VoiceAiModel_.getInstance_(context_);
    }

    @Override
    public void transform() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("voice.transform.thread", 1000L, "") {


            @Override
            public void execute() {
                try {
                    VoiceWords_.super.transform();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void record() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("voice.collection.thread", 0L, "") {


            @Override
            public void execute() {
                try {
                    VoiceWords_.super.record();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
