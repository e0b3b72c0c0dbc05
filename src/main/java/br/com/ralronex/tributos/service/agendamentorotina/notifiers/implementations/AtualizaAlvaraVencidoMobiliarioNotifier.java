/*
 * Sends a plain-text email reporting how many mobiliary registrations were updated, and how many
 * failed, when the ATUALIZA_ALVARA_VENCIDO_MOBILIARIO routine finishes. A caller passes either the
 * routine or its id, together with a result. The id form loads the routine from the repository and
 * then delegates to the routine form. Mail is produced only for an
 * AtualizaAlvaraVencidoMobiliarioResponseDTO result, and only when the routine says email should
 * be sent. The recipient is the main contact of the person whose CNPJ/CPF is stored as the
 * routine's user.
 */
package br.com.ralronex.tributos.service.agendamentorotina.notifiers.implementations;

import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.AtualizaAlvaraVencidoMobiliarioResponseDTO;
import br.com.ralronex.tributos.enums.agendamentorotina.TipoAgendamentoRotina;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.agendamentorotina.notifiers.AgendamentoRotinaNotifier;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtualizaAlvaraVencidoMobiliarioNotifier implements AgendamentoRotinaNotifier {

	private final MailService mailService;
	private final AgendamentoRotinaRepository agendamentoRotinaRepository;
	private final PessoaService pessoaService;

	@Override
	public boolean accept(AgendamentoRotina agendamentoRotina) {
		return TipoAgendamentoRotina.ATUALIZA_ALVARA_VENCIDO_MOBILIARIO.equals(agendamentoRotina.getRotina());
	}

	@Override
	public MailService getMailService() {
		return mailService;
	}

	@Override
	public <R> void notify(AgendamentoRotina rotina, R status) {
		// Any other result type falls through silently, so a caller passing the wrong status gets
		// neither mail nor an error.
		if (status instanceof AtualizaAlvaraVencidoMobiliarioResponseDTO) {
			notifyAlvarasVencidos(rotina, (AtualizaAlvaraVencidoMobiliarioResponseDTO) status);
		}
	}

	@Override
	public <R> void notify(Long id, R status) {
		// An unknown id yields an empty Optional, and nothing is sent.
		agendamentoRotinaRepository
				.findById(id)
				.ifPresent(agendamentoRotina -> this.notify(agendamentoRotina, status));
	}

	private void notifyAlvarasVencidos(AgendamentoRotina agendamentoRotina, AtualizaAlvaraVencidoMobiliarioResponseDTO cadastroMobiliarios) {
		String messageContent = buildMessageContent(cadastroMobiliarios);

		this.notifyEmail(agendamentoRotina, messageContent);
	}

	private void notifyEmail(AgendamentoRotina agendamentoRotina, String message) {
		// The gate comes before the person lookup, so routines with email turned off trigger no
		// query.
		if(agendamentoRotina.shouldSendEmail()) {
			MailParams mailParams = buildMailParams(agendamentoRotina, message);
			this.notifyByEmail(mailParams);
		}
	}

	private MailParams buildMailParams(AgendamentoRotina agendamentoRotina, String content) {
		// The routine's user field holds the CNPJ/CPF used to find the recipient.
		Pessoa pessoa = pessoaService.findByCnpjCpf(agendamentoRotina.getUsuario());

		return MailParams.builder()
				.to(pessoa.getContatoPrincipal().getEmail())
				.subject("Agendamento de rotina " + agendamentoRotina.getId() + " - "
						+ "Atualização de Cadastros Vencidos no Cadastro Mobiliário")
				.multipart(false)
				.content(content)
				.html(false)
				.build();
	}

	private String buildMessageContent(AtualizaAlvaraVencidoMobiliarioResponseDTO response) {
		String sucessoMensagem = String.format("Rotina de Atualização de Cadastros Mobiliários de Alvarás Vencidos foi executada," +
				" foram alterados %d cadastros. ", response.getQtdSucesso());

		// Example: 12 successes and 0 errors give only the success sentence. 12 successes and 3
		// errors append the sentence asking to contact support about 3 registrations.
		if (response.getQtdErros() != 0) {
			String erroMensagem = String.format("Ocorreram erros em atualizar %d cadastros. Contate o Suporte para que sejam averiguados.", response.getQtdErros());
			return sucessoMensagem + erroMensagem;
		}

		return sucessoMensagem;
	}
}
