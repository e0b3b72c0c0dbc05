/*
 * Creates, updates, deletes and evaluates value tables whose rows arrive as maps keyed by
 * parameter reference plus a "resultado" column. save and update first validate the DTO rows. They
 * then build the entity, link its columns and cells back to their parents, and construct a
 * CalculoTabelaValores over it so that a table the calculator cannot build is rejected before
 * saving. simulaCalculoValorResultado uses the same calculator to evaluate a stored table for
 * given parameters.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TipoCampo;
import br.com.ralronex.tributos.calculo.dto.TabelaValorCalculoParametrosDTO;
import br.com.ralronex.tributos.calculo.dto.TabelaValorDTO;
import br.com.ralronex.tributos.calculo.dto.TabelaValorParametroDTO;
import br.com.ralronex.tributos.calculo.exception.TabelaValorException;
import br.com.ralronex.tributos.calculo.repository.TabelaValorRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

@Service
public class TabelaValorService extends CrudService<TabelaValor, Long> {

	private static final Logger LOGGER = LoggerFactory.getLogger(TabelaValorService.class);

	private final TabelaValorRepository tabelaValorRepository;
	private final ConversionService conversionService;

	public TabelaValorService(final TabelaValorRepository tabelaValorRepository,
	                          final ConversionService conversionService) {
		this.tabelaValorRepository = tabelaValorRepository;
		this.conversionService = conversionService;
	}

	public TabelaValorDTO save(final TabelaValorDTO dto) {

		beforeSave(dto);
		final TabelaValor tabelaValor = TabelaValor.of(dto);
		// Sets the parent references on each column and cell, because TabelaValor.of builds them
		// from the DTO.
		tabelaValor.getColunas().forEach(coluna -> {
			coluna.setTabelaValor(tabelaValor);
			coluna.getCelulas().forEach(celula -> celula.setColuna(coluna));
		});
		validateBuildTabelaValor(tabelaValor);

		return TabelaValorDTO.of(tabelaValorRepository.save(tabelaValor));
	}

	private TabelaValor getTabelaValor(final Long id) {

		return tabelaValorRepository
			.findById(id)
			.orElseThrow(() -> new TabelaValorException(String.format("Tabela de Valor com id %d não encontrada.", id)));
	}

	private void beforeSave(TabelaValorDTO dto) {

		validateCelulasColunaResultado(dto.getLinhas());
		validateCelulasParametros(dto);
	}

	private void validateCelulasParametros(TabelaValorDTO dto) {

		final List<String> referenciasParametros = dto.getParametros()
			.stream()
			.map(TabelaValorParametroDTO::getReferenciaParametro)
			.collect(Collectors.toList());
		// "resultado" is added because every row carries the result column, which is not a
		// declared parameter.
		referenciasParametros.add("resultado");

		dto.getLinhas()
			.forEach(linha -> linha.forEach((chave, valor) -> {
				// Any row key that is not declared makes the whole save fail. For example, with
				// parameters "area" only, a row {"area":"10","zona":"2","resultado":"5"} is
				// rejected because of "zona".
				if (!referenciasParametros.contains(chave)) {
					throw new TabelaValorException(String.format("Parâmetro \"%s\" não cadastrado na lista de parâmetros.", chave));
				}
			}));
	}

	/**
	 * The calculator instance is discarded. It is built only so that an exception from its
	 * constructor stops the save.
	 */
	private void validateBuildTabelaValor(TabelaValor tabelaValor) {

		new CalculoTabelaValores(conversionService, Collections.singletonList(tabelaValor));
	}

	public TabelaValorDTO update(final Long id, final TabelaValorDTO dto) {

		beforeSave(dto);
		final TabelaValor tabelaValor = getTabelaValor(id);

		// Merges into the loaded entity so the stored identity is kept, and validates the merged
		// result rather than the bare DTO.
		tabelaValor.merge(TabelaValor.of(dto));
		validateBuildTabelaValor(tabelaValor);
		return TabelaValorDTO.of(tabelaValorRepository.save(tabelaValor));
	}

	public void delete(final Long id) {

		final TabelaValor tabelaValor = getTabelaValor(id);
		this.delete(tabelaValor, null);
	}

	/**
	 * A missing "resultado" key defaults to "" and so counts as blank. Each row must have a
	 * non-blank result that converts to the DOUBLE field type's class. For example, "abc" is
	 * logged and rejected.
	 */
	private void validateCelulasColunaResultado(final List<Map<String, String>> linhas) {

		final List<String> valoresResultado =
			linhas.stream().map(linha -> {

				final String valorResultado = linha.getOrDefault("resultado", "");

				if (StringUtils.isBlank(valorResultado)) {
					throw new TabelaValorException(String.format("Preencha todos valores da coluna \"%s\".", "resultado"));
				}
				return valorResultado;
			}).collect(Collectors.toList());

		valoresResultado.forEach(valor -> {

			TipoCampo tipoResultado = TipoCampo.DOUBLE;
			try {

				conversionService.convert(valor, tipoResultado.getClasse());
			} catch (ConversionException e) {

				String message = "Tabela de valor com valor \"%s\" incompatível ao tipo \"%s\" da coluna \"%s\".";
				message = String.format(message, valor, tipoResultado.getDescricao(), "resultado");

				LOGGER.error(message, e);
				throw new TabelaValorException(message);
			}
		});
	}

	public List<TabelaValor> findByExercicio(final Long exercicio) {
		return tabelaValorRepository.findByExercicio(exercicio);
	}

	/**
	 * Loads the table by id, builds a calculator over that single table, and evaluates it by name
	 * with the given parameter values.
	 */
	public Double simulaCalculoValorResultado(
		final Long id,
		final TabelaValorCalculoParametrosDTO dto
	) {

		final TabelaValor tabelaValor = getTabelaValor(id);
		final CalculoTabelaValores calculoTabelaValores = new CalculoTabelaValores(conversionService, Collections.singletonList(tabelaValor));

		return calculoTabelaValores.calculaTabelaValores(tabelaValor.getNome(), dto.getParametros());
	}

	public void toggleReajusteAnual(Long id) {
		final TabelaValor tabelaValor = getTabelaValor(id);
		// Flips the annual-adjustment flag on the stored table and saves it immediately.
		tabelaValor.setReajusteAnual(!tabelaValor.getReajusteAnual());
		tabelaValorRepository.save(tabelaValor);
	}

}
