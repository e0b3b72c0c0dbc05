/*
 * Contract for mail notifiers of scheduled routines: accept picks the notifier for a routine,
 * notify turns a result into a message, and notifyByEmail sends it through getMailService.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;

public interface AgendamentoRotinaNotifier {
	boolean accept(AgendamentoRotina rotina);

	MailService getMailService();

	<R> void notify(AgendamentoRotina rotina, R status);

	<R> void notify(Long id, R status);

	default void notifyByEmail(MailParams contato){
		getMailService()
				.sendEmail(contato);
	}
}
