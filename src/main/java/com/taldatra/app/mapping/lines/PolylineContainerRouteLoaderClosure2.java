package com.taldatra.app.mapping.lines;

import com.taldatra.app.activity.MainActivity;

final class PolylineContainerRouteLoaderClosure2
        implements Runnable {
    final PolylineContainer.RouteLoader routeLoader;

    PolylineContainerRouteLoaderClosure2(PolylineContainer.RouteLoader routeLoader) {
        this.routeLoader = routeLoader;
    }

    @Override
    public final void run() {
        PolylineContainer container = routeLoader.getContainer();
        if (container.mRunnableQueue.size() == 0) {
            return;
        }
        // run only the newest queued update once the camera has been still for 500 ms, else check again later
        if (System.currentTimeMillis() - container.mMyMapView.lastCameraChangeTime > 500L) {
            container.mRunnableQueue.get(-1 + container.mRunnableQueue.size()).run();
            container.mRunnableQueue.clear();
            return;
        } else {
            MainActivity.sUiHandler.postDelayed(this, 100L);
            return;
        }
    }
}
