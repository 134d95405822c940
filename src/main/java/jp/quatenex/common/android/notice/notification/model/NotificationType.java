package jp.quatenex.common.android.notice.notification.model;

public enum NotificationType {
    forceupdate, maintenance, update, system, page, banner, banner2, undefined;

    /** the type a server name stands for; unknown names give undefined */
    public static NotificationType fromName(String name) {
        for (NotificationType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return undefined;
    }
}
