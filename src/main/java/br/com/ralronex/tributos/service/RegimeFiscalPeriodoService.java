/*
 * Reads and writes the periods during which a cadastro geral, found by its cadastroGeralISS key,
 * is under a given RegimeFiscal. The current period is picked by the entity's isActual flag,
 * either for one key or in bulk as a map. The latest period is the one with the highest id. The
 * update and create methods set fields on a period and save it through the same repository. The
 * class-level @Transactional makes each public call run in a transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscal;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.repository.RegimeFiscalPeriodoRepository;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class RegimeFiscalPeriodoService extends ReadOnlyService<RegimeFiscalPeriodo, Long> {

	private final RegimeFiscalPeriodoRepository repository;

	/**
	 * Returns the regime of the first current period in repository order, or null when there are
	 * no periods or none is current; if several are current, the repository's ordering decides
	 * which wins.
	 */
	public RegimeFiscal findRegimeFiscal(Long cadastroGeralISS) {

		List<RegimeFiscalPeriodo> listRegimeFiscalPeriodo = repository.findByCadastroGeralCadastroGeralISS(cadastroGeralISS);

		for (RegimeFiscalPeriodo regimeFiscalPeriodo : listRegimeFiscalPeriodo) {
			if (regimeFiscalPeriodo.isActual()) {
				return regimeFiscalPeriodo.getRegimeFiscal();
			}
		}
		return null;

	}

	/**
	 * An empty list returns an empty map without querying. Otherwise one query loads periods for
	 * all keys, groups them by key, and keeps each group's first current period. Keys with no
	 * current period are left out of the map rather than mapped to null, which also keeps
	 * Collectors.toMap from failing on null values.
	 */
	public Map<Long, RegimeFiscalPeriodo> findRegimesFiscaisAtuais(List<Long> cadastroGeralISSList) {

		if (cadastroGeralISSList.isEmpty()) {
			return Collections.emptyMap();
		}

		return repository.findByCadastroGeralCadastroGeralISSIn(cadastroGeralISSList)
				.stream()
				.collect(Collectors.groupingBy(periodo -> periodo.getCadastroGeral().getCadastroGeralISS()))
				.entrySet()
				.stream()
				.flatMap(entry -> Optional.ofNullable(buscarAtual(entry.getValue()))
						.map(periodo -> Map.entry(entry.getKey(), periodo))
						.stream())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

	}

	private RegimeFiscalPeriodo buscarAtual(List<RegimeFiscalPeriodo> periodos) {

		return periodos.stream()
				.filter(RegimeFiscalPeriodo::isActual)
				.findFirst()
				.orElse(null);

	}

	/**
	 * Latest means highest id, not latest date; the result is empty when the key has no periods.
	 */
	public Optional<RegimeFiscalPeriodo> getLastPeriodo(Long cadastroGeralISS) {

		return repository.findByCadastroGeralCadastroGeralISS(cadastroGeralISS)
				.stream()
				.max(Comparator.comparing(RegimeFiscalPeriodo::getId));

	}

	/**
	 * The caller's entity is changed in place before it is saved.
	 */
	public void updateDataFinal(RegimeFiscalPeriodo periodo, LocalDate dataFinal) {
		periodo.setDataFinal(dataFinal);
		repository.save(periodo);
	}

	public void updateDataInicio(RegimeFiscalPeriodo periodo, LocalDate data) {
		periodo.setDataInicial(data);
		repository.save(periodo);
	}

	/**
	 * When several periods share the option number, the first in repository order is returned.
	 */
	public Optional<RegimeFiscalPeriodo> findByCadastroGeralCadastroGeralISSAndNumeroOpcao(Long cadastroGeralISS, Long numeroOpcao) {

		return repository.findByCadastroGeralCadastroGeralISSAndNumeroOpcao(cadastroGeralISS, numeroOpcao)
				.stream()
				.findFirst();

	}

	/**
	 * Only the start date is set, so the new period is saved with no end date.
	 */
	public void createPeriodo(CadastroGeral cadastroGeral, RegimeFiscal regimeFiscal, Long numeroOpcao,
			LocalDate inicio, String processo) {

		RegimeFiscalPeriodo periodo = new RegimeFiscalPeriodo();
		periodo.setNumeroOpcao(numeroOpcao);
		periodo.setDataInicial(inicio);
		periodo.setRegimeFiscal(regimeFiscal);
		periodo.setProcesso(processo);
		periodo.setCadastroGeral(cadastroGeral);
		repository.save(periodo);

	}

}
