/*
 * A plain thread whose whole run is one saveShots call; it ends when that call returns.
 */
package com.zenmerex.fastcam;

/**
 * Runs SaveService.saveShots off the main thread.
 */
class SaveThread extends Thread {

    final SaveService service;

    SaveThread(SaveService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.saveShots();
    }
}
