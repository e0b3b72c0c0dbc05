/*
 * Sends the e-mail that MailParams describes and delivers its MailResultInfo through a Future.
 */
package br.com.ralronex.core.mail;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.mail.impl.MailParams;

import java.util.concurrent.Future;

/**
 * Sends e-mails.
 */
public interface MailService {

    Future<MailResultInfo> sendEmail(MailParams mailParams);
}
