/*
 * Adapts the platform Notification.MediaStyle to NotificationCompat: when the compat builder
 * applies this style, apply builds a MediaStyle, copies in the compact-view action indices and the
 * session token if they were set, and installs it on the underlying platform builder. The setters
 * return this so calls can be chained.
 */
package notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

public class MediaNotificationStyle extends NotificationCompat.Style {

    MediaSessionCompat.Token mediaSessionToken;
    int[] compactActionIndices = null;

    public MediaNotificationStyle setMediaSession(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
        return this;
    }

    public MediaNotificationStyle setShowActionsInCompactView(int... actions) {
        compactActionIndices = actions;
        return this;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        builder.getBuilder().setStyle(applyStyle(new Notification.MediaStyle()));
    }

    Notification.MediaStyle applyStyle(Notification.MediaStyle style) {
        if (compactActionIndices != null) {
            style.setShowActionsInCompactView(compactActionIndices);
        }
        if (mediaSessionToken != null) {
            // The compat token wraps the platform MediaSession.Token, which getToken unwraps for
            // the platform style.
            style.setMediaSession((MediaSession.Token) mediaSessionToken.getToken());
        }
        return style;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Null keeps the compat builder from supplying its own content view, so the layout is left
        // to the platform style.
        return null;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }
}
