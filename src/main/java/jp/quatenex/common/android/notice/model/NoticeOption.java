/*
 * The chosen types live in an EnumSet, so duplicates collapse and iteration follows the enum's
 * declaration order.
 */
package jp.quatenex.common.android.notice.model;

import java.util.EnumSet;
import java.util.Set;

import jp.quatenex.common.android.notice.notification.model.NotificationType;

/**
 * The notification types a call shows; none added means the default ones.
 */
public class NoticeOption {

    private final Set<NotificationType> showingTypes = EnumSet.noneOf(NotificationType.class);

    public void addShowingType(NotificationType type) {
        showingTypes.add(type);
    }

    public void addDefaultType() {
        showingTypes.addAll(EnumSet.of(NotificationType.forceupdate, NotificationType.maintenance,
                NotificationType.update, NotificationType.system, NotificationType.page,
                NotificationType.banner, NotificationType.banner2));
    }

    public Set<NotificationType> getShowingTypes() {
        // Reading an empty option fills in the defaults in place, so later addShowingType calls
        // add to the defaults rather than replacing them.
        if (showingTypes.isEmpty()) {
            addDefaultType();
        }
        return showingTypes;
    }
}
