/*
 * Static helpers that turn calculation inputs into forms the repositories use: a quoted,
 * comma-separated list of dynamic field names, and a map of answers keyed by identifier.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.RespostaDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class CadastroCalculoRepositoryUtils {

    private CadastroCalculoRepositoryUtils() {}

    /**
     * Keeps only fields of the given type and quotes each name, so fields a and b give "'a','b'".
     * Order follows the Set's iteration, and no match gives an empty string.
     */
    public static String buildFiltroCampoDinamico(TipoCampoDinamico tipoCampoDinamico, Set<CampoDinamicoScriptDTO> camposDinamicos) {
        return camposDinamicos.stream()
                .filter(campoDinamicoScriptDTO -> campoDinamicoScriptDTO.getTipo().equals(tipoCampoDinamico))
                .map(campoDinamicoScriptDTO -> String.format("'%s'", campoDinamicoScriptDTO.getCampo()))
                .collect(Collectors.joining(","));
    }

    /**
     * A null list gives an empty map, and a repeated identificador keeps the last answer.
     */
    public static Map<String, RespostaDTO> parseBoletim(List<RespostaDTO> respostas) {
        Map<String, RespostaDTO> results = new HashMap<>();

        if (Objects.nonNull(respostas)) {
            respostas.forEach(resposta -> results.put(resposta.getIdentificador(), resposta));
        }

        return results;
    }
}
