package com.zennotec.home.certify;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The injected version of the {@link JDCertify} class.<br/>
 * Usage : obtain the shared instance of {@link JDCertify} through {@link #getInstance_(android.content.Context)}.<br/>
 * JDCertify holds a {@code new Handler()}, so the first call must come from the main thread.
 */
public final class JDCertify_
        extends JDCertify {

    private static JDCertify_ instance_;
    private Context context_;

    /**
     * @see #getInstance_(android.content.Context)
     */
    private JDCertify_(Context context) {

        context_ = context;

    }

    /**
     * The static factory to retrieve the shared instance of the bean.<br/>
     * The instance is created and injected on the first call.
     *
     * @param context The Android context
     * @return the shared instance of bean {@link JDCertify}
     */
    public static JDCertify_ getInstance_(
            Context context) {

        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new JDCertify_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;

    }

    private void init_() {

    }

}
