/*
 * Emails the outcome of a Spring Batch job run for the ATUALIZACAO_MONETARIA routine. The
 * JobExecution passed to notify supplies the final status. Its execution context also holds the id
 * of the monetary update that was produced. The id-based notify loads the routine and forwards to
 * the same path. Mail goes out only when the routine allows it, addressed to the main contact of
 * the person found by the routine's user CNPJ/CPF.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobExecution;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtualizacaoMonetariaNotifier implements AgendamentoRotinaNotifier {

	private final MailService mailService;
	private final AgendamentoRotinaRepository repository;
	private final PessoaService pessoaService;

	@Override
	public boolean accept(AgendamentoRotina notifier) {
		return TipoAgendamentoRotina.ATUALIZACAO_MONETARIA.equals(notifier.getRotina());
	}

	@Override
	public MailService getMailService() {
		return mailService;
	}

	@Override
	public <R> void notify(AgendamentoRotina rotina, R status) {
		// Results that are not a JobExecution are ignored, and no mail is sent.
		if (status instanceof JobExecution) {
			this.notifyBatchStatus(rotina, (JobExecution) status);
		}
	}

	@Override
	public <R> void notify(Long id, R status) {
		repository
				.findById(id)
				.ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, status));
	}

	private void notifyBatchStatus(AgendamentoRotina agendamentoRotina, JobExecution jobExecution) {
		String messageContent = buildMessageContent(jobExecution);
		this.notifyEmail(agendamentoRotina, messageContent);
	}

	private void notifyEmail(AgendamentoRotina agendamentoRotina, String message) {
		if(agendamentoRotina.shouldSendEmail()) {
			MailParams mailParams = buildMailParams(agendamentoRotina, message);
			this.notifyByEmail(mailParams);
		}
	}

	private MailParams buildMailParams(AgendamentoRotina agendamentoRotina, String message) {
		Pessoa pessoa = pessoaService.findByCnpjCpf(agendamentoRotina.getUsuario());

		return MailParams.builder()
				.to(pessoa.getContatoPrincipal().getEmail())
				.subject("Agendamento de rotina " + agendamentoRotina.getId() + " - "
						+ "Atualização Monetária")
				.multipart(false)
				.content(message)
				.html(false)
				.build();
	}

	private String buildMessageContent(JobExecution jobExecution) {
		// The id is read from the execution context before the status switch, so this key is read
		// for every status, not just COMPLETED.
		long id = jobExecution.getExecutionContext().getLong("idAtualizacaoMonetaria");
		String messageTemplate = "Rotina de atualização monetária foi executada";

		switch (jobExecution.getStatus()) {
			case COMPLETED:
				// Example: a completed run whose context holds 42 gives "Rotina de atualização
				// monetária foi executada com sucesso. Atualização monetária: 42".
				return messageTemplate + " com sucesso. Atualização monetária: " + id;

			case FAILED:
				// Only the message of the first recorded failure exception goes into the email.
				return messageTemplate + " com falha. Motivo: " + jobExecution.getFailureExceptions().get(0).getMessage();

			default:
				// Other batch statuses, such as STOPPED or ABANDONED, are reported by their enum
				// name after "com status:".
				return messageTemplate + " com status: " + jobExecution.getStatus();
		}
	}

}
