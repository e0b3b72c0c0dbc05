package br.com.ralronex.core.common.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Outcome of sending an e-mail, with the SMTP settings it was sent with.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "password")
public class MailResultInfo {

    private String server;
    private int port;
    private String user;
    private String password;
    private boolean starttls;
    private boolean ssl;
    private String to;
    private String from;
    private String message;
    private boolean success;
}
