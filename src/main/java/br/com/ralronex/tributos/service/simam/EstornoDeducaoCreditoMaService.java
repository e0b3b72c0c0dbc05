/*
 * Serves the maintenance screen for deduction-credit reversal records of the SIM-AM file. It pages
 * stored reversals within a date range, optionally narrowed by an RSQL search. It also saves
 * edited rows back, but first runs each row through two checks: the referenced deduction must
 * exist by number and year, and the law/act control code must resolve for the principal entity of
 * the current context. Nothing is written unless no row fails, and rows that fail are returned
 * carrying their error message instead.
 */
package br.com.ralronex.tributos.service.simam;

import static java.lang.Boolean.TRUE;
import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCustomRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo.ManutencaoArquivoSimAmService;

import io.micrometer.core.instrument.util.StringUtils;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class EstornoDeducaoCreditoMaService implements ManutencaoArquivoSimAmService<EstornoDeducaoCreditoMaDTO> {

	private final EstornoDeducaoCreditoCustomRepository estornoDeducaoCreditoRepository;
	private final EntityManager entityManager;
	private final ContextService contextService;
	private final DeducaoCreditoRepository deducaoCreditoRepository;
	private final AtoRepository atoRepository;

	/**
	 * Identifies the record type this implementation of ManutencaoArquivoSimAmService handles.
	 */
	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO;
	}

	@Override
	public Page<EstornoDeducaoCreditoMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {

		// Both date bounds are inclusive, as with SQL BETWEEN; the intersection cast makes the
		// lambda Serializable, so the composed specification can be serialized too.
		Specification<EstornoDeducaoCredito> dateSpecification = (Specification<EstornoDeducaoCredito> & Serializable) (root, query, cb) -> cb
				.between(root.get("dtEstorno"), cb.literal(dataInicial), cb.literal(dataFinal));

		// A blank search keeps only the date filter; otherwise the RSQL text is turned into a
		// specification through the entity manager and ANDed with the date range.
		final Specification<EstornoDeducaoCredito> specification = !StringUtils.isBlank(search)
				? dateSpecification
				.and(RsqlUtils.createSpecFrom(this.entityManager, search))
				: dateSpecification;

		// Entities are mapped to DTOs inside the Page, so paging metadata such as total count is
		// kept.
		return this.estornoDeducaoCreditoRepository.findAll(specification, pageable)
				.map(EstornoDeducaoCreditoMaDTO::from);
	}

	@Override
	public List<EstornoDeducaoCreditoMaDTO> updateAll(List<EstornoDeducaoCreditoMaDTO> arquivos) {
		// All-or-nothing: if any row fails, nothing is saved and only the rows whose hasError is
		// true go back, each with its message.
		if (!areRegistrosValidos(arquivos)) {
			return arquivos.stream().filter(EstornoDeducaoCreditoMaDTO::hasError).collect(Collectors.toList());
		}
		// Reached only when every row passed; each DTO is mapped to an entity and all are saved in
		// one saveAll call, and the input list itself is returned.
		this.estornoDeducaoCreditoRepository.saveAll(arquivos.stream().map(EstornoDeducaoCreditoMaDTO::toDeducaoCredito).collect(Collectors.toList()));
		return arquivos;
	}

	/**
	 * Every row is validated, even after a failure, because the checks run before the running
	 * result is combined. For example, rows A ok, B bad and C ok give TRUE, then true, false,
	 * false, and C is still checked. Within a row the first failing check throws, so a row carries
	 * a single message. The combiner only matters if the stream runs in parallel.
	 */
	private boolean areRegistrosValidos(List<EstornoDeducaoCreditoMaDTO> estornoDeducaoCredito) {
		// The entity is read once from the context and reused for each row's law/act lookup.
		final Long entidade = this.contextService.getEntidadePrincipal();

		return estornoDeducaoCredito.stream().
				reduce(TRUE,
						(result, current) -> {
							try {
								validaNrDeducao(current);
								validaCdControleLeiAto(current, entidade);
							} catch (EloValidationException e) {
								current.setMensagemErro(e.getMessage());
							}
							return result && !current.hasError();
						}, (a, b) -> a && b);
	}

	/**
	 * Checks existence by the pair of deduction number and year; when absent it throws, and
	 * areRegistrosValidos turns the exception into the row's error message.
	 */
	private void validaNrDeducao(EstornoDeducaoCreditoMaDTO estornoDeducaoCredito) {
		if (!deducaoCreditoRepository.existsByNrDeducaoAndNrAnoDeducao(estornoDeducaoCredito.getNrDeducao(), estornoDeducaoCredito.getNrAnoDeducao())) {
			throw new EloValidationException(String.format("Não foi encontrado registro de Dedução de crédito com a chave NrDeducao/NrAnoDeducao com os valores %s/%s.",
					estornoDeducaoCredito.getNrDeducao(), estornoDeducaoCredito.getNrAnoDeducao()));
		}
	}

	/**
	 * Looks up the act by entity and the row's control code; when the lookup is empty it throws
	 * with a message citing the control code and the row id.
	 */
	private void validaCdControleLeiAto(EstornoDeducaoCreditoMaDTO arrecadacaoTipoCredito, Long entidade) {
		final Optional<Long> idAto = atoRepository.findByIdAto(entidade, arrecadacaoTipoCredito.getCdControleLeiAto())
				.map(Ato::getIdAto);
		if (idAto.isEmpty()) {
			throw new EloValidationException(
					format("O controle de Lei/Ato %d com código %d da tabela EstornoDeducaoCredito não está presente na tabela CgAto.",
							arrecadacaoTipoCredito.getCdControleLeiAto(), arrecadacaoTipoCredito.getId()));
		}
	}
}
