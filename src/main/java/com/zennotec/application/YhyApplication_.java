package com.zennotec.application;

/**
 * Application class named in the manifest. Keeps its own static instance, set before
 * YhyApplication.onCreate runs.
 */
public final class YhyApplication_
    extends YhyApplication
{

    private static YhyApplication INSTANCE_;

    public static YhyApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(YhyApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }

}
