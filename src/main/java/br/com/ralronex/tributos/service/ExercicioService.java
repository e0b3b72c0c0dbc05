/*
 * Supplies the current year, month and date from the system clock in the default time zone, and
 * looks up an Exercicio row by entity and year.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Exercicio;
import br.com.ralronex.tributos.repository.ExercicioRepository;

import java.time.LocalDate;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ExercicioService {

    private final ExercicioRepository exercicioRepository;

    public Long getExercicio() {
        return (long) LocalDate.now().getYear();
    }

    public Long getMes() {
        return (long) LocalDate.now().getMonthValue();
    }

    public LocalDate getDataAtual() {
        return LocalDate.now();
    }

    /**
     * The repository takes the entity first and the year second, the reverse of this method's
     * parameters; a null result becomes an empty Optional.
     */
    public Optional<Exercicio> findByExercicioAndEntidade(Long exercicioAtual, Long entidadePrincipal) {
        return Optional.ofNullable(exercicioRepository.findByEntidadeIdAndExercicio(entidadePrincipal, exercicioAtual));
    }
}
