/*
 * Looks up the honorarium configuration of a fiscal year, on top of the generic operations
 * inherited from CrudService.
 */
package br.com.ralronex.tributos.service.honorarios;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.repository.ConfigHonorarioRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConfigHonorarioService extends CrudService<ConfigHonorario, Long> {
    private final ConfigHonorarioRepository configHonorarioRepository;

    public ConfigHonorario findByExercicio(Long exercicio) {
        // Returns null rather than an empty Optional when the year has no configuration, so
        // callers must check for null.
        return configHonorarioRepository.findByExercicio(exercicio).orElse(null);
    }
}
