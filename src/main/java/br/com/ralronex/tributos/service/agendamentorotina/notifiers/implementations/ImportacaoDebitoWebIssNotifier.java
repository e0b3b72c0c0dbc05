/*
 * Forwards a ready-made text message from the WebISS debit import routines to the routine owner by
 * email. The result passed to notify is already the message String, so no content is built here.
 * The recipient lookup tolerates nulls: getEmail walks person, main contact and email through
 * Optional, and when any step is missing no mail is sent. The id form of notify loads the routine
 * first and does nothing for an unknown id.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ImportacaoDebitoWebIssNotifier implements AgendamentoRotinaNotifier {

	private final MailService mailService;
	private final AgendamentoRotinaRepository repository;
	private final PessoaService pessoaService;

	@Override
	public boolean accept(AgendamentoRotina agendamentoRotina) {
		// both WebISS imports (payments, blocked debts) report through this notifier
		return TipoAgendamentoRotina.IMPORTACAO_DEBITOS_WEBISS.equals(agendamentoRotina.getRotina())
				|| TipoAgendamentoRotina.IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS.equals(agendamentoRotina.getRotina());
	}

	@Override
	public MailService getMailService() {
		return mailService;
	}

	@Override
	public <R> void notify(AgendamentoRotina agendamentoRotina, R resource) {
		// Non-String results are ignored, so nothing is sent for them.
		if (resource instanceof String) {
			this.notifyIntegracao(agendamentoRotina, (String) resource);
		}
	}

	@Override
	public <R> void notify(Long idAgendamento, R resource) {
		repository
				.findById(idAgendamento)
				.ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, resource));
	}

	private void notifyIntegracao(AgendamentoRotina agendamentoRotina, String mensagem) {
		String messageContent = mensagem;

		this.notifyEmail(agendamentoRotina, messageContent);
	}

	private void notifyEmail(AgendamentoRotina agendamentoRotina, String message) {
		// The email flag is checked first. The address lookup runs only for routines that want
		// mail.
		if(agendamentoRotina.shouldSendEmail()) {
			String email = getEmail(agendamentoRotina);
			// A null address means the person, contact or email was absent, so the mail is skipped
			// rather than built without a recipient.
			if(Objects.nonNull(email)) {
				MailParams mailParams = buildMailParams(agendamentoRotina, message, email);
				this.notifyByEmail(mailParams);
			}
		}
	}

	private MailParams buildMailParams(AgendamentoRotina agendamentoRotina, String content, String email) {
		// Both accepted routine types share this single subject line.
		return MailParams.builder()
				.to(email)
				.subject("Agendamento de rotina " + agendamentoRotina.getId() + " - "
						+ "Importação dos débitos do WEBISS")
				.multipart(false)
				.content(content)
				.html(false)
				.build();
	}

	/**
	 * Returns the main contact's email of the person matching the routine's user CNPJ/CPF, or null
	 * when any link in that chain is null.
	 */
	public String getEmail(AgendamentoRotina agendamentoRotina) {
		Pessoa pessoa = pessoaService.findByCnpjCpf(agendamentoRotina.getUsuario());

		return Optional.ofNullable(pessoa)
				.map(Pessoa::getContatoPrincipal)
				.map(ContatoPessoa::getEmail)
				.orElse(null);
	}

}
