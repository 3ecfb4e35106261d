package com.elbeto.makook;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServers;

/**
 * Robolectric, the app's host here, with the stand-in servers of stubs/ listening.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StandInServers.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /**
     * android-all holds a few legacy org.apache.http classes while the app bundles the whole 4.5
     * client: the sandbox takes that package from the class path alone, so the two never mix.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
