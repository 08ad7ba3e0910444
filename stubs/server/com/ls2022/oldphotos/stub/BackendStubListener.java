/*
 * 测试启动时开后台替身 (a small stand-in helper): registered in surefire, it starts BackendStub once
 * when the test run starts, so the app's calls to api.example / upload.example:8099 are answered.
 */
package com.ls2022.oldphotos.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendStubListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        BackendStub.start();
    }
}
