/*
 * Returns the participants found by the repository's findParticipantesUltimoContrato for a
 * registration, mapped one by one to ContratoSocialPessoaDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ContratoSocialPessoaDTO;
import br.com.ralronex.tributos.repository.mobiliario.ContratoSocialPessoaRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ContratoSocialPessoaService {

	private final ContratoSocialPessoaRepository contratoSocialPessoaRepository;

	public ContratoSocialPessoaService(final ContratoSocialPessoaRepository contratoSocialPessoaRepository) {
		this.contratoSocialPessoaRepository = contratoSocialPessoaRepository;
	}

	public List<ContratoSocialPessoaDTO> findParticipantesUltimoContrato(final Long cadastroGeral) {
		// The query is always scoped to the MOBILIARIO registration type, so cadastroGeral is
		// looked up only among mobiliário registrations.
		return contratoSocialPessoaRepository.findParticipantesUltimoContrato(TipoCadastro.MOBILIARIO.getValue(), cadastroGeral)
			.stream().map(ContratoSocialPessoaDTO::from).collect(Collectors.toList());
	}
}
