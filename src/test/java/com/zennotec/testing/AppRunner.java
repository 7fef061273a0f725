package com.zennotec.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests: the court server replacement (and the netty it runs on) stays
 * outside the Android sandbox, loaded once for the whole test JVM.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.zennotec.testing.host")
                .doNotAcquirePackage("com.zennotec.stubs")
                .doNotAcquirePackage("com.corundumstudio")
                .doNotAcquirePackage("io.netty")
                .doNotAcquirePackage("com.fasterxml")
                .doNotAcquirePackage("org.slf4j")
                .build();
    }
}
