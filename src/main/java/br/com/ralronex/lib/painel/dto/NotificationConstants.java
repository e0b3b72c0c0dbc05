/*
 * Holds the notification and email topic and queue names as shared constants; the private
 * constructor blocks instantiation.
 */
package br.com.ralronex.lib.painel.dto;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NotificationConstants {

    public static final String NOTIFICATION_TOPIC = "NOTIFICATION_TOPIC";
    public static final String NOTIFICATION_QUEUE = "NOTIFICATION_QUEUE";
    public static final String EMAIL_TOPIC = "EMAIL_TOPIC";
    public static final String EMAIL_QUEUE = "EMAIL_QUEUE";

}
