/*
 * Serves the maintenance screen for reversals of active-debt credit inscriptions in the SIM-AM
 * file. Reads page stored reversals between two dates, optionally narrowed by an RSQL search.
 * Saves are all-or-nothing: each row's law/act control code must resolve to an act of the
 * principal entity from the context before anything is written. Rows that fail are returned with
 * their error message set.
 */
package br.com.ralronex.tributos.service.simam;

import static java.lang.Boolean.TRUE;
import static java.lang.String.format;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;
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
@RequiredArgsConstructor(onConstructor = @__({ @Autowired }))
public class EstornoInscricaoCreditoDAMaService
		implements ManutencaoArquivoSimAmService<EstornoInscricaoCreditoDividaAtivaMaDTO> {

	private final EntityManager entityManager;
	private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
	private final ContextService contextService;
	private final AtoRepository atoRepository;

	// Identifies the record type this implementation of ManutencaoArquivoSimAmService handles.
	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA;
	}

	@Override
	public Page<EstornoInscricaoCreditoDividaAtivaMaDTO> find(String search, LocalDate dataInicial,
			LocalDate dataFinal, Pageable pageable) {
		// The date range is inclusive at both ends; the Serializable intersection cast keeps the
		// resulting specification serializable.
		Specification<EstornoInscricaoCreditoDividaAtiva> dateSpecification = (Specification<EstornoInscricaoCreditoDividaAtiva> & Serializable) (
				root, query, cb) -> cb.between(root.get("dtEstorno"), cb.literal(dataInicial), cb.literal(dataFinal));

		// A blank search yields the date filter alone; otherwise the parsed RSQL specification is
		// ANDed onto it.
		final Specification<EstornoInscricaoCreditoDividaAtiva> specification = StringUtils.isBlank(search)
				? dateSpecification
				: dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));

		// Mapping happens inside the Page, keeping its paging metadata.
		return estornoInscricaoDividaAtivaRepository.findAll(specification, pageable)
				.map(EstornoInscricaoCreditoDividaAtivaMaDTO::from);
	}

	@Override
	public List<EstornoInscricaoCreditoDividaAtivaMaDTO> updateAll(
			List<EstornoInscricaoCreditoDividaAtivaMaDTO> arquivos) {
		// A single failing row blocks the whole save; only rows whose hasError is true are
		// returned to the caller.
		if (!areRegistrosValidos(arquivos)) {
			return arquivos.stream()
					.filter(EstornoInscricaoCreditoDividaAtivaMaDTO::hasError)
					.collect(Collectors.toList());
		}
		// Every row passed, so all are converted to entities and stored together with one saveAll;
		// the caller gets its own list back.
		estornoInscricaoDividaAtivaRepository.saveAll(arquivos.stream()
				.map(EstornoInscricaoCreditoDividaAtivaMaDTO::toEstornoInscricaoCreditoDA)
				.collect(Collectors.toList()));
		return arquivos;
	}

	// The reduction validates each row before folding its result in, so a failure does not stop
	// later rows from being checked. For example, three rows failing, passing and failing fold as
	// true, false, false, false, and both failing rows end up with messages. The combiner is used
	// only by a parallel stream.
	private boolean areRegistrosValidos(List<EstornoInscricaoCreditoDividaAtivaMaDTO> arquivos) {
		// The principal entity is read once here and shared by every row's lookup.
		final Long entidade = this.contextService.getEntidadePrincipal();

		return arquivos.stream()
				.reduce(TRUE,
						(result, current) -> {
							try {
								validaCdControleLeiAto(current, entidade);
							} catch (EloValidationException e) {
								current.setMensagemErro(e.getMessage());
							}
							return result && !current.hasError();
						}, (a, b) -> a && b);
	}

	// The act is searched by entity and the row's control code; when none is found the thrown
	// message names the control code and the row id.
	private void validaCdControleLeiAto(EstornoInscricaoCreditoDividaAtivaMaDTO estornoInscricaoCreditoDividaAtivaMaDTO, Long entidade) {
		final Optional<Long> idAto = atoRepository.findByIdAto(entidade, estornoInscricaoCreditoDividaAtivaMaDTO.getCdControleLeiAto())
				.map(Ato::getIdAto);
		if (idAto.isEmpty()) {
			throw new EloValidationException(
					format("O controle de Lei/Ato %d com código %d da tabela EstornoInscricaoCreditoDividaAtiva não está presente na tabela CgAto.",
							estornoInscricaoCreditoDividaAtivaMaDTO.getCdControleLeiAto(), estornoInscricaoCreditoDividaAtivaMaDTO.getId()));
		}
	}
}
