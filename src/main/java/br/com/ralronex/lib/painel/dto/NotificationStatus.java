/*
 * Lists the lifecycle states a notification can be in.
 */
package br.com.ralronex.lib.painel.dto;

public enum NotificationStatus {

    STARTED, COMPLETED, FAILED, PENDING, CANCELLED, 
}
