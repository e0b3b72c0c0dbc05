/*
 * Emails the result of the Spring Batch job behind the EXCLUSAO_REGISTRO_NEGATIVACOES routine.
 * notify accepts a JobExecution and reads the reference date the job stored in its execution
 * context. It then turns the job status into one sentence. The id form loads the routine from the
 * repository first. Nothing is sent when the id is unknown, when the result is not a JobExecution,
 * or when the routine disables email. The recipient is the main contact of the person found by the
 * routine's user CNPJ/CPF.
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
public class ExclusaoRegistroNegativacaoNotifier implements AgendamentoRotinaNotifier {

	private final MailService mailService;
	private final AgendamentoRotinaRepository repository;
	private final PessoaService pessoaService;

	@Override
	public boolean accept(AgendamentoRotina agendamentoRotina) {
		return TipoAgendamentoRotina.EXCLUSAO_REGISTRO_NEGATIVACOES.equals(agendamentoRotina.getRotina());
	}

	@Override
	public MailService getMailService() {
		return mailService;
	}

	@Override
	public <R> void notify(AgendamentoRotina agendamentoRotina, R resource) {
		if (resource instanceof JobExecution) {
			this.notifyBatchStatus(agendamentoRotina, (JobExecution) resource);
		}
	}

	@Override
	public <R> void notify(Long idAgendamento, R resource) {
		repository
				.findById(idAgendamento)
				.ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, resource));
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
						+ "Exclusão Automática do Registro das Negativações")
				.multipart(false)
				.content(message)
				.html(false)
				.build();
	}

	private String buildMessageContent(JobExecution jobExecution) {
		// The reference date is read as a String under the key dataReferencia and inserted into
		// the text unchanged.
		final String dataRefencia = jobExecution.getExecutionContext().getString("dataReferencia");
		// The trailing backslash in the text block suppresses its final newline, so the status
		// suffix joins the same line.
		String messageTemplate = """
								Exclusão Automática do Registro das Negativações da Data Referência %s foi executada\
								""".formatted(dataRefencia);

		// Example: a COMPLETED run ends the sentence with " com sucesso.", and a STOPPED run ends
		// it with " com status: STOPPED".
		return switch (jobExecution.getStatus()) {
			case COMPLETED -> messageTemplate + " com sucesso.";
			// Only the message of the first recorded failure exception is reported.
			case FAILED -> messageTemplate + " com falha. Motivo: " + jobExecution.getFailureExceptions().get(0).getMessage();
			default -> messageTemplate + " com status: " + jobExecution.getStatus();
		};
	}

}
