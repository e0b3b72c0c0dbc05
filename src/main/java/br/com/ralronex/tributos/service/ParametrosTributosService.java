/*
 * Reads and saves four kinds of tax parameters through one DTO: general, per entity and exercise,
 * per entity, and ADN consultation. Each kind is handed to its own service. Reads fill a
 * ParametrosTributosDTO from the requested parameter names, and updates unpack a
 * ParametrosTributosListDTO in the same order of kinds.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.dto.ParametrosTributosDTO;
import br.com.ralronex.tributos.dto.ParametrosTributosListDTO;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ParametrosTributosService {

    private final ParametroGeralService parametroGeralService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final ParametroConsultaAdnService parametroConsultaAdnService;
    private final ParametroEntidadeService parametroEntidadeService;

    public ParametrosTributosDTO findByParametros(String modulo, List<String> parametros) {
        ParametrosTributosDTO dto = new ParametrosTributosDTO();

        // General parameters are searched in the given module and also in the MAIS_ISS module, so
        // a name stored under either module is returned.
        dto.setParametrosGerais(
                parametroGeralService.findByModulosAndParametroIn(Arrays.asList(modulo, ModuloEnum.MODULO_MAIS_ISS.getValue()), parametros));
        dto.setParametrosEntidadeExercicios(
                parametroEntidadeExercicioService.findByModuloAndExercicioAndParametroIn(modulo, parametros));
        dto.setParametroEntidade(parametroEntidadeService.findByEntidadeAndParametroAndModulo(modulo, parametros));
        // The ADN consultation parameter is optional: when it is absent, the DTO field is left
        // unset instead of the call failing.
        parametroConsultaAdnService.findParametroConsultaAdn().ifPresent(dto::setParametroConsultaAdn);

        return dto;
    }

    public void updateParametros(ParametrosTributosListDTO parametros) {
        parametroGeralService.updateAll(parametros.getParametrosGerais());
        // Entity-exercise parameters are saved one by one, while the general and entity parameters
        // go through bulk updateAll calls.
        parametros.getParametrosEntidadeExercicios().forEach(parametroEntidadeExercicioService::save);
        parametroEntidadeService.updateAll(parametros.getParametroEntidades());

        // The ADN consultation parameter is saved only when the request carries one, so leaving it
        // out skips that save.
        if (Objects.nonNull(parametros.getParametroConsultaAdn())) {
            parametroConsultaAdnService.save(parametros.getParametroConsultaAdn());
        }
    }

}
