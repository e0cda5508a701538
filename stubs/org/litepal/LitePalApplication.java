// Stand-in for the LitePal library, written for this project: an Application that hands its
// context to LitePal when it is created.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
