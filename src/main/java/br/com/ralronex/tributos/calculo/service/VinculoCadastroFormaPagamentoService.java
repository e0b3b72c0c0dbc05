/*
 * Thin CRUD service for links between a general registry record, a debt and a payment form, adding
 * one existence check that delegates entirely to the repository query.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.VinculoCadastroFormaPagamento;
import br.com.ralronex.tributos.repository.VinculoCadastroFormaPagamentoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VinculoCadastroFormaPagamentoService extends CrudService<VinculoCadastroFormaPagamento, Long> {

	private final VinculoCadastroFormaPagamentoRepository repository;

	/**
	 * Returns whether the repository has a link matching all three values together.
	 */
	public boolean existeVinculoComCadastroGeral(Long idCadastro, Divida divida, FormaPagamento formaPagamento) {
		return repository.existsVinculoByIdCadastroGeralAndDividaAndFormaPagamento(idCadastro, divida, formaPagamento);
	}
}
