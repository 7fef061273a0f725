package com.zennotec.basic.socekt;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The injected version of the {@link SocketIo} class.<br/>
 * Usage : obtain the shared instance of {@link SocketIo} through {@link #getInstance_(android.content.Context)}.<br/>
 * Each send step of {@link #handlerSocketSequence()} runs on the background executor one second
 * after it is asked for, under the id "SocketSequence" that disConnect cancels.
 */
public final class SocketIo_
        extends SocketIo {

    private static SocketIo_ instance_;
    private Context context_;

    /**
     * @see #getInstance_(android.content.Context)
     */
    private SocketIo_(Context context) {

        context_ = context;

    }

    /**
     * The static factory to retrieve the shared instance of the bean.<br/>
     * The instance is created and injected on the first call.
     *
     * @param context The Android context
     * @return the shared instance of bean {@link SocketIo}
     */
    public static SocketIo_ getInstance_(
            Context context) {

        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SocketIo_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;

    }

    private void init_() {

    }

    @Override
    protected void handlerSocketSequence() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SocketSequence", 1000L, "") {


            @Override
            public void execute() {
                try {
                    SocketIo_.super.handlerSocketSequence();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
