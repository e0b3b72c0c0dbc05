/*
 * Manages ITBI parameter records through CrudService and converts them into DTOs that carry the
 * Divida and Tributo entities, resolved for the main entity and current exercise taken from
 * ContextService. Before a save, one rule rejects both unit-transfer flags being enabled together.
 * Every DTO is produced by the three-argument buildDTO. It throws EloValidationException when the
 * debt code or any referenced tax code cannot be found in the current exercise. In create and
 * update the save call happens before the DTO is built.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.ParametroItbiDTO;
import br.com.ralronex.tributos.dto.ParametroItbiFlatDTO;
import br.com.ralronex.tributos.repository.ParametroItbiRepository;

import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ParametroItbiService extends CrudService<ParametroItbi, Long> {

	private final ContextService contextService;

	private final DividaService dividaService;

	private final TributoService tributoService;

	private final ParametroItbiRepository parametroItbiRepository;

	/**
	 * Hook overridden from CrudService, running the mutual-exclusion check with the entity about
	 * to be saved.
	 */
	@Override
	protected void beforeSave(ParametroItbi entity, Authentication authentication) {
		this.validarExclusaoMutuaTransferenciaEnglobados(entity);
	}

	private void validarExclusaoMutuaTransferenciaEnglobados(ParametroItbi entity) {

		// A null flag counts as disabled, because Boolean.TRUE.equals(null) is false. Only TRUE
		// and TRUE is rejected.
		if(Boolean.TRUE.equals(entity.getTransfereTodasUnidades())
				&& Boolean.TRUE.equals(entity.getTransfereUnidadesEnglobadas())) {
			throw new EloValidationException(
					"Os parâmetros 'Transfere todas as unidades' e 'Transferência de todas as unidades englobadas' não podem estar habilitados simultaneamente.");
		}
	}

	public ParametroItbiFlatDTO getParametroItbiExercicioAtual() {
		Long entidade = contextService.getEntidadePrincipal();
		Long exercicio = contextService.getExercicioAtual();

		return parametroItbiRepository.findByEntidadeAndExercicio(entidade, exercicio);
	}

	public ParametroItbiDTO findOneDTO(Long id) {
		// An unknown id raises EloValidationException with the id in the message rather than
		// returning an empty result.
		ParametroItbi parametroItbi = this.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar parâmetro de ITBI com id %d.", id)));
		return this.buildDTO(parametroItbi);
	}

	public Page<ParametroItbiDTO> searchDto(String filter, Pageable pageable) {
		Page<ParametroItbi> searchResult = this.findByRsql(filter, pageable);
		// The entity and exercise are read once per page and reused for each row, instead of being
		// fetched per row through the one-argument buildDTO.
		Long entidade = contextService.getEntidadePrincipal();
		Long exercicio = contextService.getExercicioAtual();
		return searchResult.map(parametro -> buildDTO(parametro, entidade, exercicio));
	}

	public ParametroItbiDTO create(ParametroItbiDTO dto) {
		ParametroItbi parametro = dto.toEntity();
		// Saved with a null Authentication. The DTO is then built from the same entity instance
		// that was passed to save.
		this.save(parametro, null);

		return this.buildDTO(parametro);
	}

	private ParametroItbiDTO buildDTO(ParametroItbi parametroItbi) {
		Long entidade = contextService.getEntidadePrincipal();
		Long exercicio = contextService.getExercicioAtual();

		return this.buildDTO(parametroItbi, entidade, exercicio);
	}

	private ParametroItbiDTO buildDTO(ParametroItbi parametroItbi, Long entidade, Long exercicio) {
		ParametroItbiDTO dto = ParametroItbiDTO.from(parametroItbi);
		// The debt is mandatory: a missing one aborts the whole DTO with its code in the message.
		Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, parametroItbi.getDivida())
				.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar dívida com código %d no exercício atual.", parametroItbi.getDivida())));

		dto.setDivida(divida);
		// The default tax is always resolved, whereas the three taxes below are looked up only
		// when their code is non-null.
		dto.setTributoPadrao(this.getTributo(entidade, exercicio, parametroItbi.getTributoPadrao()));

		if (Objects.nonNull(parametroItbi.getTributoAnuencia())) {
			dto.setTributoAnuencia(this.getTributo(entidade, exercicio, parametroItbi.getTributoAnuencia()));
		}

        if (Objects.nonNull(parametroItbi.getTributoAVista())) {
            dto.setTributoAVista(this.getTributo(entidade, exercicio, parametroItbi.getTributoAVista()));
        }

        if (Objects.nonNull(parametroItbi.getTributoFinanciado())) {
            dto.setTributoFinanciado(this.getTributo(entidade, exercicio, parametroItbi.getTributoFinanciado()));
        }

		return dto;
	}

	private Tributo getTributo(Long entidade, Long exercicio, String tributo) {
		// TributoService returns null when the tax is not found, and that null is turned into
		// EloValidationException naming the code.
		return Optional.ofNullable(tributoService.findByEntidadeAndExercicioAndTributo(entidade, exercicio, tributo))
				.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar tributo com código %s no exercício atual.", tributo)));
	}

	public void delete(Long id) {
		// Looks the record up first, so an unknown id fails with a validation message before
		// delete is called with a null Authentication.
		ParametroItbi entity = this.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar parâmetro de ITBI com id %d.", id)));
		this.delete(entity, null);
	}

	public ParametroItbiDTO update(Long id, ParametroItbiDTO dto) {
		ParametroItbi entity = this.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar parâmetro de ITBI com id %d.", id)));
		// The entity to save is built from the DTO together with the loaded entity, then saved and
		// mapped back through buildDTO.
		ParametroItbi updated = dto.toEntity(entity);
		this.save(updated, null);
		return this.buildDTO(updated);
	}
}
