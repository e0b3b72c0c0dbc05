/*
 * Lets users list and correct LancamentoCredito records. find pages through entities filtered by
 * dataLancamento and an optional RSQL search, then maps each entity to a DTO. updateAll first
 * checks every DTO against the Ato table of the main entity from ContextService, and only then
 * saves the batch. Saving is all or nothing: if any DTO fails, nothing is persisted and only the
 * DTOs that carry an error message are returned. The LANCAMENTO_CREDITO key is how
 * ManutencaoArquivoSimAmFactory routes requests to this service.
 */
package br.com.ralronex.tributos.service.simam.conferencia.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.LancamentoCreditoMaDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;
import br.com.ralronex.tributos.service.ContextService;

import io.micrometer.core.instrument.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class LancamentoCreditoMaService
		implements ManutencaoArquivoSimAmService<LancamentoCreditoMaDTO> {

	@Autowired
	private LancamentoCreditoRepository lancamentoCreditoRepository;

	@Autowired
	private AtoRepository atoRepository;

	@Autowired
	private ContextService contextService;
	
	@Autowired
	private EntityManager entityManager;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		// This is the key the factory indexes this service under, so it must differ from the key
		// of every other ManutencaoArquivoSimAmService bean.
		return TipoRegistroSimAm.LANCAMENTO_CREDITO;
	}

	@Override
	public Page<LancamentoCreditoMaDTO> find(String search, LocalDate dataInicial, LocalDate dataFinal,
			Pageable pageable) {
		
		// Matches rows whose dataLancamento falls in the range, with both ends included as in SQL
		// BETWEEN, so a record dated exactly dataFinal is found.
		Specification<LancamentoCredito> dateSpecification  = (root, query, cb) -> 
			cb.between(
				root.get("dataLancamento"), 
				cb.literal(dataInicial), 
				cb.literal(dataFinal));
		
		// A null or blank search skips RSQL parsing and filters by date only; otherwise a row must
		// pass both the date range and the RSQL filter.
		Specification<LancamentoCredito> specification = StringUtils.isBlank(search) ? 
			dateSpecification :
			dateSpecification.and(RsqlUtils.createSpecFrom(entityManager, search));
    	
		// Paging and sorting come from pageable, and each entity in the page is turned into a DTO
		// by LancamentoCreditoMaDTO.from.
		return lancamentoCreditoRepository
				.findAll(specification, pageable)
				.map(LancamentoCreditoMaDTO::from);
	}

	@Override
	public List<LancamentoCreditoMaDTO> updateAll(List<LancamentoCreditoMaDTO> arquivos) {
		// Validation covers the whole list before anything is saved, so one bad DTO blocks saving
		// the valid ones too.
		if (!areArquivosValidos(arquivos)) {
			// Returns only the DTOs that failed, each holding its message, so the caller sees what
			// needs correcting.
			return arquivos.stream().filter(LancamentoCreditoMaDTO::hasError).collect(Collectors.toList());
		}
		
		lancamentoCreditoRepository.saveAll(arquivos.stream()
				.map(LancamentoCreditoMaDTO::toLancamentoCredito)
				.collect(Collectors.toList()));
		
		// On success the same list that came in is returned, not the entities that saveAll gives
		// back.
		return arquivos;
	}
	
	private boolean areArquivosValidos(List<LancamentoCreditoMaDTO> arquivos) {
		final Long entidade = contextService.getEntidadePrincipal();
		// An AtomicBoolean is used because the lambda below cannot reassign a local variable; it
		// only ever moves from true to false.
		final AtomicBoolean valido = new AtomicBoolean(true);

		arquivos.forEach(arquivo -> {
			// The lookup sits outside the try, so an exception thrown here propagates instead of
			// becoming an error message; a missing Ato leaves both ids below null.
			Ato ato = atoRepository.findByIdAto(entidade, arquivo.getCdControleLeiAto()).orElse(null);
			Long idAto = Optional.ofNullable(ato).map(Ato::getIdAto).orElse(null);
			Long idTipoEscopoLei = Optional.ofNullable(ato).map(Ato::getIdTipoEscopoLei).orElse(null);
			
			// Rule 1784 runs first and throws, so a DTO with no Ato gets only that message and
			// never the rule 1313 message.
			try {
				validateIdAtoNotFound(idAto, arquivo.getIdTceLancCredito(), arquivo.getCdControleLeiAto());
				validateEscopoTributoMunicipal(idTipoEscopoLei, arquivo.getIdTceLancCredito(), arquivo.getCdControleLeiAto());
			} catch (Exception e) {
				// The message replaces any earlier error on the DTO, and the loop goes on so every
				// DTO is checked.
				arquivo.setErrorMessage(e.getMessage());
				valido.set(false);
			}	
		});
		
		return valido.get();
	}

	private void validateIdAtoNotFound(Long idAto, Long idTceLancCredito, Long cdControleLeiAto) {
		if (Objects.isNull(idAto)) {
			throw new EloValidationException(
					String.format("Regra 1784 - O controle de Lei/Ato %d com código %d da tabela "
							+ "TceLancCredito não está presente na tabela CgAto.",
							cdControleLeiAto,
							idTceLancCredito));
		}
	}

	private void validateEscopoTributoMunicipal(Long idTipoEscopoLei, Long idTceLancCredito, Long cdControleLeiAto) {
		// Only escopo 22 passes, as the message states; a null value, which happens whenever the
		// Ato was not found, also fails.
		if (Objects.isNull(idTipoEscopoLei) || !idTipoEscopoLei.equals(22L)) {
			throw new EloValidationException(
					String.format("Regra 1313 - O controle de Lei/Ato %d com código %d da tabela "
							+ "TceLancCredito não existe na tabela CgAto com idTipoEscopoLei = 22 - Tributos Municipais.",
							cdControleLeiAto,
							idTceLancCredito));
		}
	}

}
