/*
 * Spring service for UnidadeFederacao entities that inherits the generic CRUD operations from
 * CrudService and adds one lookup answered by the injected repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.repository.UnidadeFederacaoRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UnidadeFederacaoService extends CrudService<UnidadeFederacao, Long> {

	private UnidadeFederacaoRepository unidadeFederacaoRepository;

	public UnidadeFederacaoService(
			UnidadeFederacaoRepository unidadeFederacaoRepository) {
		this.unidadeFederacaoRepository = unidadeFederacaoRepository;
	}

	/**
	 * Passes the text to the repository method of the same name without changing it and returns
	 * its list, which may hold several matches or none.
	 */
	public List<UnidadeFederacao> findByUnidadeFederacaoIgnoreCase(String uf) {
		return unidadeFederacaoRepository.findByUnidadeFederacaoIgnoreCase(uf);
	}
}
