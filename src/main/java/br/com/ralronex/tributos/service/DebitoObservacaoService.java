/*
 * Reads and records observations attached to a debit, keyed by entity, exercise, registration
 * type, general registration, debt and subdebt. Every save path goes through beforeSave, which
 * fills a missing inclusion date, user and sequence before the repository persists the entity.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.repository.DebitoObservacaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class DebitoObservacaoService {

	private final DebitoObservacaoRepository debitoObservacaoRepository;

	public List<DebitoObservacao> findByDebito(Long entidade, Long exercicio, Long tipoCadastro,
			Long cadastroGeral, Long divida, Long subdivida) {
		return debitoObservacaoRepository.findByDebito(entidade, exercicio,
				tipoCadastro, cadastroGeral, divida, subdivida);
	}

	/**
	 * Defaults are filled on the passed object itself before it is persisted, so the caller sees
	 * the assigned date, user and sequence.
	 */
	public DebitoObservacao save(DebitoObservacao debitoObservacao) {
		beforeSave(debitoObservacao);
		return debitoObservacaoRepository.save(debitoObservacao);
	}

	/**
	 * Defaults are applied and each item is saved in turn, so the next item's sequence lookup sees
	 * the ones saved before it.
	 */
	public void saveAll(Iterable<DebitoObservacao> debitosObservacoes) {
		debitosObservacoes.forEach(this::save);
	}

	/**
	 * Builds a new observation from the debit key and saves it in one transaction.
	 */
	@Transactional
	public DebitoObservacao save(DebitoIdDTO debitoIdDTO, String observacao) {
		DebitoObservacao debitoObservacao = gerarDebitoObservacao(debitoIdDTO, observacao);
		return save(debitoObservacao);
	}

	/**
	 * Copies the six key fields from the DTO; sequence, date and user stay unset so that save
	 * assigns them.
	 */
	public DebitoObservacao gerarDebitoObservacao(DebitoIdDTO debitoIdDTO, String observacao) {
		DebitoObservacaoId debitoObservacaoId = new DebitoObservacaoId();
		debitoObservacaoId.setEntidade(debitoIdDTO.getEntidade());
		debitoObservacaoId.setExercicio(debitoIdDTO.getExercicio());
		debitoObservacaoId.setTipoCadastro(debitoIdDTO.getTipoCadastro());
		debitoObservacaoId.setCadastroGeral(debitoIdDTO.getCadastroGeral());
		debitoObservacaoId.setDivida(debitoIdDTO.getDivida());
		debitoObservacaoId.setSubDivida(debitoIdDTO.getSubDivida());

		DebitoObservacao debitoObservacao = new DebitoObservacao();
		debitoObservacao.setId(debitoObservacaoId);
		debitoObservacao.setObservacao(observacao);
		return debitoObservacao;
	}

	/**
	 * Only null fields are filled, so any value set by the caller is kept.
	 */
	private void beforeSave(DebitoObservacao debitoObservacao) {
		if (Objects.isNull(debitoObservacao.getDataInclusao())) {
			debitoObservacao.setDataInclusao(LocalDate.now());
		}

		if (Objects.isNull(debitoObservacao.getUsuario())) {
			debitoObservacao.setUsuario(SecurityUtils.getUserAise());
		}

		// The next sequence is the repository's last one for the same debit key plus one; for
		// example, a last sequence of 3 gives 4.
		if (Objects.isNull(debitoObservacao.getId().getSequencia())) {
			debitoObservacao.getId().setSequencia(
					debitoObservacaoRepository.findLastSequencia(
							debitoObservacao.getId().getEntidade(),
							debitoObservacao.getId().getExercicio(),
							debitoObservacao.getId().getTipoCadastro(),
							debitoObservacao.getId().getCadastroGeral(),
							debitoObservacao.getId().getDivida(),
							debitoObservacao.getId().getSubDivida()) + 1L);
		}
	}

}
