/*
 * Manages installment parameter records (ParamParcelamento) on top of CrudService. Its beforeSave
 * override makes each child collection of the parameter point back to it, fills missing
 * composite-id parts, and rejects inconsistent entry date settings before the entity is saved. It
 * also lists the active parameters the logged-in user is allowed to see, lists parameters offered
 * to citizens, and updates only the citizen-facing fields of one stored parameter.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoDescontoDivida;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoDescontoParcela;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoDescontoParcelaId;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntrada;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamentoEntradaId;
import br.com.ralronex.tributos.dto.ParamParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroDebitoAbertoDTO;
import br.com.ralronex.tributos.params.FiltroDebitoParams;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoUsuarioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.Comparator;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class ParamParcelamentoService extends CrudService<ParamParcelamento, Long> {

	private final ParamParcelamentoRepository paramParcelamentoRepository;
	private final ParamParcelamentoUsuarioRepository paramParcelamentoUsuarioRepository;

	public ParamParcelamentoService(ParamParcelamentoRepository paramParcelamentoRepository, ParamParcelamentoUsuarioRepository paramParcelamentoUsuarioRepository) {
		this.paramParcelamentoRepository = paramParcelamentoRepository;
		this.paramParcelamentoUsuarioRepository = paramParcelamentoUsuarioRepository;
	}

	/**
	 * Passes the filter straight to the repository query and returns its rows unchanged.
	 */
	public List<FiltroDebitoAbertoDTO> testeScriptFiltroDebito(FiltroDebitoParams params) {
		return paramParcelamentoRepository.testeScriptFiltroDebito(params);
	}

	/**
	 * Loads every active parameter linked to the current user and sorts them by id in ascending
	 * order.
	 */
	public Page<ParamParcelamento> findParametrosByPermissaoUsuario(Pageable pageable){
		String usuarioAise = SecurityUtils.getUserAise();
		List<ParamParcelamento> resultado = paramParcelamentoUsuarioRepository.findAtivosByIdUsuario(usuarioAise)
				.stream().sorted(Comparator.comparing(ParamParcelamento::getId)).toList();
		// The whole sorted list becomes the page content and the total is its size, so the
		// pageable is carried only as metadata and the list is not sliced.
		return new PageImpl<>(resultado, pageable, resultado.size());
	}

	@Override
	protected void beforeSave(ParamParcelamento entity, Authentication authentication) {
		// The parent hook runs first, then the child collections are processed in this order; a
		// validation failure while processing entries throws EloValidationException before any
		// later step runs.
		super.beforeSave(entity, authentication);
		processarEntradas(entity);
		processarParcelasSituacao(entity);
		processarParcelasPorValor(entity);
		processarDescontosPorParcela(entity);
		processarDescontosPorDivida(entity);
		processarOutrasTaxas(entity);
		processarValoresMinimos(entity);
	}

	/**
	 * For each entry, the composite id is completed first, then the date options are validated,
	 * then the entry's juros and percentual children are pointed back at it.
	 */
	private void processarEntradas(ParamParcelamento entity) {
		entity.getEntradas().forEach(entrada -> {
			inicializarIdEntrada(entrada, entity);
			validarConfiguracaoDataCompleta(entrada);
			vincularJurosEPercentuais(entrada);
		});
	}

	/**
	 * Creates the id when it is absent and always sets the parent, but an existing entry number is
	 * kept; only a null number takes getNumeroProximaEntrada().
	 */
	private void inicializarIdEntrada(ParamParcelamentoEntrada entrada, ParamParcelamento entity) {
		if (entrada.getId() == null) {
			entrada.setId(new ParamParcelamentoEntradaId());
		}
		entrada.getId().setParametroParcelamento(entity);
		if (entrada.getId().getEntrada() == null) {
			entrada.getId().setEntrada(entity.getNumeroProximaEntrada());
		}
	}

	/**
	 * Valida a configuração entre "Utilizar Data Completa" e "Utiliza Data Fixa".
	 * Os campos são mutuamente exclusivos e, com data completa ativa, a data deve estar preenchida.
	 */
	private void validarConfiguracaoDataCompleta(ParamParcelamentoEntrada entrada) {
		// Boolean.TRUE.equals treats a null flag as false, so an entry with a null or false
		// data-completa flag skips both checks.
		if (!Boolean.TRUE.equals(entrada.getUtilizaDataCompletaEntrada())) {
			return;
		}

		// The fixed-date conflict is checked first, so an entry with both problems reports the
		// conflict message.
		validarNaoUtilizaDataFixa(entrada);
		validarDataCompletaPreenchida(entrada);
	}

	private void validarNaoUtilizaDataFixa(ParamParcelamentoEntrada entrada) {
		if (Boolean.TRUE.equals(entrada.getUtilizaDataFixaEntrada())) {
			throw new EloValidationException(
					"Não é possível utilizar 'Data Completa' e 'Data Fixa' simultaneamente. " +
					"Desmarque 'Utiliza data fixa' para usar data completa.");
		}
	}

	private void validarDataCompletaPreenchida(ParamParcelamentoEntrada entrada) {
		if (entrada.getDataCompletaEntrada() == null) {
			throw new EloValidationException(
					"Quando 'Utilizar Data Completa' está ativo, é obrigatório informar a data completa de entrada.");
		}
	}

	/**
	 * Sets the back-reference on every juros and percentual child so each one is linked to this
	 * entry.
	 */
	private void vincularJurosEPercentuais(ParamParcelamentoEntrada entrada) {
		entrada.getJuros().forEach(juros -> juros.setEntrada(entrada));
		entrada.getPercentuaisEntrada().forEach(percentualEntrada -> percentualEntrada.setEntrada(entrada));
	}

	private void processarParcelasSituacao(ParamParcelamento entity) {
		entity.getParcelasSituacao().forEach(parcela -> {
			// The id itself is assumed to be non-null here; unlike entries and per-installment
			// discounts, no id object is created, and the parent is set only when it is still
			// missing.
			if (parcela.getId().getParametroParcelamento() == null) {
				parcela.getId().setParametroParcelamento(entity);
			}
		});
	}

	/**
	 * Follows the same rule as the situation installments: an existing parent reference in the id
	 * is kept, and the id must already exist.
	 */
	private void processarParcelasPorValor(ParamParcelamento entity) {
		entity.getParcelasPorValor().forEach(parcela -> {
			if (parcela.getId().getParametroParcelamento() == null) {
				parcela.getId().setParametroParcelamento(entity);
			}
		});
	}

	private void processarDescontosPorParcela(ParamParcelamento entity) {
		entity.getDescontosPorParcela().forEach(desconto -> inicializarIdDesconto(desconto, entity));
	}

	/**
	 * Works like the entry id: the id is created if null, the parent is always set, and the
	 * sequence comes from getSequenciaProximoDescontoPorParcela() only when it is null.
	 */
	private void inicializarIdDesconto(ParamParcelamentoDescontoParcela desconto, ParamParcelamento entity) {
		if(desconto.getId() == null) {
			desconto.setId(new ParamParcelamentoDescontoParcelaId());
		}
		desconto.getId().setParametroParcelamento(entity);
		if(desconto.getId().getSequencia() == null) {
			desconto.getId().setSequencia(entity.getSequenciaProximoDescontoPorParcela());
		}
	}

	private void processarDescontosPorDivida(ParamParcelamento entity) {
		entity.getDescontosPorDivida().forEach(desconto -> {
			// The parent is assigned on every save, and each discount's receitas are then linked
			// back to that discount.
			desconto.setParametroParcelamento(entity);
			vincularReceitasAoDesconto(desconto);
		});
	}

	private void vincularReceitasAoDesconto(ParamParcelamentoDescontoDivida desconto) {
		desconto.getReceitas().forEach(tributo -> tributo.setParametroParcelamentoDescontoGuia(desconto));
	}

	/**
	 * Sets the parent on every other-fee row; the minimum values below follow the same pattern.
	 */
	private void processarOutrasTaxas(ParamParcelamento entity) {
		entity.getOutrasTaxas().forEach(outraTaxa -> outraTaxa.setParamParcelamento(entity));
	}

	private void processarValoresMinimos(ParamParcelamento entity) {
		entity.getValoresMinimos().forEach(valorMinimo -> valorMinimo.setParamParcelamento(entity));
	}

	public List<ParamParcelamento> findByDisponivelCidadao() {
		return paramParcelamentoRepository.findAtivosDisponiveisCidadao();
	}

	/**
	 * Goes straight to the repository instead of through beforeSave, and copies only descricao,
	 * disponivelCidadao, termoConfissaoDivida and ativo; every other stored field keeps its
	 * persisted value.
	 */
	public ParamParcelamentoDTO salvarParametroParcelamentoCidadao(ParamParcelamentoDTO paramParcelamentoDTO) {
		// An id with no stored row raises EloValidationException with that id in the message.
		ParamParcelamento paramParcelamento = paramParcelamentoRepository.findById(paramParcelamentoDTO.getId())
				.orElseThrow(() -> new EloValidationException(
						String.format("Não foi possível carregar o Parâmetro Parcelamento com id %d", paramParcelamentoDTO.getId())));

		paramParcelamento.setDescricao(paramParcelamentoDTO.getDescricao());
		paramParcelamento.setDisponivelCidadao(paramParcelamentoDTO.getDisponivelCidadao());
		paramParcelamento.setTermoConfissaoDivida(paramParcelamentoDTO.getTermoConfissaoDivida());
		paramParcelamento.setAtivo(paramParcelamentoDTO.getAtivo());

		// Returns the DTO of the entity as the repository saved it.
		return paramParcelamentoRepository.save(paramParcelamento).toDto();
	}

}
