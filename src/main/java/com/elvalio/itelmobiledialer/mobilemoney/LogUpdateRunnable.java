/*
 * Restarts loader 0 to reread the log, but only while the fragment is added; a detached fragment's
 * loader manager must not be used.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class LogUpdateRunnable implements Runnable {
    final MoneyTransferLogFragment fragment;

    LogUpdateRunnable(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
    }
}
