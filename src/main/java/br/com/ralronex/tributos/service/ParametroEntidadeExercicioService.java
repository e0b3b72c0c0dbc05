/*
 * Reads and writes settings keyed by entity, exercise (fiscal year), module and parameter name.
 * The lookups differ only in where the missing key parts come from: the caller, EntidadeService
 * with ExercicioService, or ContextService. Saving works as an upsert in the tributário module: an
 * existing row gets only its value updated, otherwise the argument is filled in and inserted.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.repository.ParametroEntidadeExercicioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ParametroEntidadeExercicioService extends CrudService<ParametroEntidadeExercicio, Long> {

	private final ParametroEntidadeExercicioRepository parametroEntidadeExercicioRepository;
	private final EntidadeService entidadeService;
	private final ExercicioService exercicioService;
	private final ContextService contextService;

	public ParametroEntidadeExercicio findByKey(Long entidade, Long exercicio, String modulo, String parametro) {
		return parametroEntidadeExercicioRepository.findByKey(entidade, exercicio, modulo, parametro);
	}

	/**
	 * The entity is always the principal one from EntidadeService; only the exercise is supplied
	 * by the caller.
	 */
	public ParametroEntidadeExercicio findByExercicioAndModuloAndParametro(Long exercicio, String modulo, String parametro) {
		EntidadeInfo entidade = entidadeService.findEntidadePrincipal();
		return parametroEntidadeExercicioRepository.findByKey(entidade.getId(), exercicio, modulo, parametro);
	}

	/**
	 * Takes both the entity and the current exercise from the services and can return null when no
	 * row matches, which the overload below wraps.
	 */
	public ParametroEntidadeExercicio findByModuloAndParametro(String modulo, String parametro) {
		EntidadeInfo entidade = entidadeService.findEntidadePrincipal();
		Long exercicio = exercicioService.getExercicio();

		return parametroEntidadeExercicioRepository.findByKey(entidade.getId(), exercicio, modulo, parametro);
	}

	/**
	 * Optional.ofNullable turns a missing row into Optional.empty() instead of null.
	 */
	public Optional<ParametroEntidadeExercicio> findByModuloAndParametro(ModuloEnum modulo, ParametroEntidadeExercicioEnum parametro) {
		return Optional.ofNullable(findByModuloAndParametro(modulo.getValue(), parametro.getValue()));
	}

	/**
	 * Takes the entity and exercise from ContextService, not from EntidadeService and
	 * ExercicioService as the methods above do.
	 */
	public ParametroEntidadeExercicio findByKeyAndValorNotEmpty(String modulo, String parametro) {

		return parametroEntidadeExercicioRepository.findByKeyAndValorNotEmpty(
			contextService.getEntidadePrincipal(),
			contextService.getExercicioAtual(),
			modulo,
			parametro
		);
	}

	public Map<String, ParametroEntidadeExercicio> findByModuloAndExercicioAndParametroIn(String modulo, List<String> parametros) {
		List<ParametroEntidadeExercicio> list = parametroEntidadeExercicioRepository
			.findByModuloAndExercicioAndEntidadeAndParametroIn(modulo, contextService.getExercicioAtual(),
				contextService.getEntidadePrincipal(), parametros);

		// Keys the result by parameter name; requested names with no row are simply absent, and
		// two rows with the same name make Collectors.toMap throw IllegalStateException.
		return list.stream().collect(Collectors.toMap(ParametroEntidadeExercicio::getParametro, Function.identity()));
	}

	public ParametroEntidadeExercicio save(ParametroEntidadeExercicio parametroEntidadeExercicio) {
		Long exercicioAtual = contextService.getExercicioAtual();
		Long entidadePrincipal = contextService.getEntidadePrincipal();
		String exercicioErrorMessage = String.format("Não foi encontrado o Exercício %d", exercicioAtual);

		// The stored name and description come from the enum constant resolved from the incoming
		// name, not from the incoming text.
		ParametroEntidadeExercicioEnum parametroFormaPagamentoEnum = ParametroEntidadeExercicioEnum.getByParametro(parametroEntidadeExercicio.getParametro());

		String modulo = ModuloEnum.MODULO_TRIBUTARIO.getValue();

		// When a row already exists, only its valor is copied over and it is saved through the
		// inherited save(entity, null); the argument itself is not changed in that branch.
		Optional.ofNullable(parametroEntidadeExercicioRepository.findByKey(entidadePrincipal, exercicioAtual, modulo, parametroFormaPagamentoEnum.getValue()))
			.ifPresentOrElse(parametro -> {
				parametro.setValor(parametroEntidadeExercicio.getValor());
				save(parametro, null);
			}, () -> {
				// For a new row, the current exercise must exist for the principal entity;
				// otherwise EntityNotFoundException is thrown with the message built above, and
				// nothing is saved.
				parametroEntidadeExercicio.setExercicio(
					exercicioService.findByExercicioAndEntidade(exercicioAtual, entidadePrincipal)
						.orElseThrow(() -> new EntityNotFoundException(exercicioErrorMessage))
				);
				parametroEntidadeExercicio.setParametro(parametroFormaPagamentoEnum.getValue());
				parametroEntidadeExercicio.setDescricao(parametroFormaPagamentoEnum.getDescricao());
				parametroEntidadeExercicio.setData(contextService.getDataAtual());
				parametroEntidadeExercicio.setModulo(modulo);
				parametroEntidadeExercicio.setUsuario(SecurityUtils.getUserAise());
				parametroEntidadeExercicio.setObservacao(parametroEntidadeExercicio.getObservacao());
				// Copies the generated id back onto the argument so the caller sees the inserted
				// row's id.
				parametroEntidadeExercicio.setId(save(parametroEntidadeExercicio, null).getId());
			});

		// Returns the argument in both branches, so after an update its id is whatever the caller
		// passed in, not necessarily the id of the updated row.
		return parametroEntidadeExercicio;
	}
}
