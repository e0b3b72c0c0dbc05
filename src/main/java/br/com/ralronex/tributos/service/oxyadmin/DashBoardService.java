/*
 * Counts issued guias and certidões for the dashboard by forwarding an entidade id, exercício and
 * mês to DashBoardRepository. Both methods resolve their inputs the same way. A missing entidade
 * falls back to the principal entidade, and a missing exercício or mês falls back to the values
 * ExercicioService reports.
 */
package br.com.ralronex.tributos.service.oxyadmin;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.oxyadmin.DashBoardRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class DashBoardService {

    private final EntidadeRepository entidadeRepository;
    private final ExercicioService exercicioService;
    private final DashBoardRepository dashBoardRepository;

    public DashBoardService(EntidadeRepository entidadeRepository, ExercicioService exercicioService, DashBoardRepository dashBoardRepository) {
        this.entidadeRepository = entidadeRepository;
        this.exercicioService = exercicioService;
        this.dashBoardRepository = dashBoardRepository;
    }

    /**
     * Returns whatever count the repository yields for the resolved entidade id, exercício and
     * mês.
     */
    public Long getTotalGuiasEmitidas(Optional<Long> entidade, Optional<Long> exercicio, Optional<Long> mes) {
        // A given entidade id that matches no row throws RestException.notFound. Without an id,
        // the principal entidade is used instead.
        Entidade entidadeEntity = entidade.isPresent()
                ? entidadeRepository.findById(entidade.get()).orElseThrow(RestException::notFound)
                : entidadeRepository.findByEntidadeprincipal();

        // orElse evaluates its argument eagerly, so exercicioService.getExercicio() is called even
        // when an exercício was passed in.
        Long exercicioLong = exercicio
                .map(id -> id)
                .orElse(exercicioService.getExercicio());

        Long mesLong = mes
                .map(id -> id)
                .orElse(exercicioService.getMes());

        return dashBoardRepository.getTotalGuiasEmitidas(entidadeEntity.getId(), exercicioLong, mesLong);
    }

    /**
     * Resolves entidade, exercício and mês exactly as getTotalGuiasEmitidas does; only the
     * repository query differs.
     */
    public Long getTotalCertidoesEmitidas(Optional<Long> entidade, Optional<Long> exercicio, Optional<Long> mes) {

        Entidade entidadeEntity = entidade.isPresent()
                ? entidadeRepository.findById(entidade.get()).orElseThrow(RestException::notFound)
                : entidadeRepository.findByEntidadeprincipal();

        Long exercicioLong = exercicio
                .map(id -> id)
                .orElse(exercicioService.getExercicio());

        Long mesLong = mes
                .map(id -> id)
                .orElse(exercicioService.getMes());

        return dashBoardRepository.getTotalCertidoesEmitidas(entidadeEntity.getId(), exercicioLong, mesLong);
    }
}
