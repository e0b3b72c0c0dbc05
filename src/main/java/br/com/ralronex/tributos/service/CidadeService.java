package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.dto.CidadeDTO;

import java.util.Optional;

/**
 * Looks up a city matching the given CidadeDTO or creates it, returning an Optional.
 */
public interface CidadeService {
	Optional<Cidade> buscaOuCriaCidade(CidadeDTO cidadeDTO);
}
