package com.pelnevex.kdzj4android;

import com.pelnevex.kdzj4android.server.LocalApiServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the tests and the start.
 * Starts the local API server before the first Application (and so KdzjConfig) is made, and shares its one instance
 * with the sandbox. android-all 15 carries old org.apache.http classes that the sandbox would prefer over httpclient
 * 4.5.14's: org.apache.http.* is loaded from the test class path instead.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        LocalApiServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.pelnevex.kdzj4android.server.")
                .build();
    }
}
