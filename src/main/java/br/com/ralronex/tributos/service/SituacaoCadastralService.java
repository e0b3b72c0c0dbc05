/*
 * Looks up the registration situation of one cadastro. The query is chosen by cadastro type, and
 * only the first row of its result is kept.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.projections.SituacaoCadastroProjection;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SituacaoCadastralService {

	private final CadastroGeralRepository cadastroGeralRepository;

	@Autowired
	public SituacaoCadastralService(CadastroGeralRepository cadastroGeralRepository) {
		this.cadastroGeralRepository = cadastroGeralRepository;
	}

	/**
	 * The read-only transaction spans both the repository query and the findFirst call that
	 * consumes its result.
	 */
	@Transactional(readOnly = true)
	public Optional<SituacaoCadastroProjection> getSituacaoCadastral(TipoCadastro tipoCadastro, Long cadastroGeral) {
		// The enum's value is passed to the query along with the cadastro id, so each branch
		// filters on its own type code.
		if (tipoCadastro == TipoCadastro.IMOBILIARIO) {
			return cadastroGeralRepository.findSituacaoCadastroImobiliario(tipoCadastro.getValue(), cadastroGeral).findFirst();
		} else if (tipoCadastro == TipoCadastro.MOBILIARIO) {
			return cadastroGeralRepository.findSituacaoCadastroMobiliario(tipoCadastro.getValue(), cadastroGeral).findFirst();
		}
		// Any other type, including null, gives an empty Optional rather than an exception,
		// because == comparison cannot throw.
		return Optional.empty();
	}

}
