// Stand-in (stubs/) for the wristband SDK: runs write tasks in order on one background thread.
package com.ixreno.ble_fastcode.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewAgreementBackgroundThreadManager {

    private static NewAgreementBackgroundThreadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized NewAgreementBackgroundThreadManager getInstance() {
        if (instance == null) {
            instance = new NewAgreementBackgroundThreadManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
