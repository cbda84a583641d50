/*
 * A Runnable that calls App.checkValidity when run. The popup passed to its constructor is not
 * kept.
 */
package com.norletia.looltv.gridview;

import com.norletia.looltv.p2p.App;

final class AppRefreshRunnable
        implements Runnable
{
    AppRefreshRunnable(ChannelListPopup popup)
    {
    }

    @Override
    public final void run()
    {
        App.checkValidity();
    }
}
