/*
 * Collects the calculation output for one registration root, meaning the inconsistency messages,
 * the isencoes, its children and englobados, and result DTOs split by configuration kind.
 * addResultado builds a CalculoResultadoDTO from a config and context and files it in the map
 * matching the config's runtime type. addInconsistencia asks the config to build the inconsistency
 * entry. All collections start empty and are filled in place.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CadastroCalculoRoot<K> {
    private K id;
    /**
     * Equality and hash code use only tipoCadastro and cadastroGeral, so roots with different ids,
     * children or results compare equal when these two match. Changing either field after the root
     * is placed in a hash-based collection breaks lookup.
     */
    @EqualsAndHashCode.Include
    private Long tipoCadastro;
    @EqualsAndHashCode.Include
    private Long cadastroGeral;
    private List<? extends CadastroCalculoDTO<K>> children = new ArrayList<>();
    /**
     * Keyed by configuration, so a second addResultado for the same config replaces the earlier
     * result.
     */
    private Map<CalculoTributo, CalculoResultadoDTO> resultado = new HashMap<>();
    private Map<CalculoAvaliacao, CalculoResultadoDTO> resultadoAvaliacao = new HashMap<>();
    private Map<CalculoProjeto, CalculoResultadoDTO> resultadoCalculoProjeto = new HashMap<>();
    private List<InconsistenciaCalculoDTO> inconsistencias = new ArrayList<>();
    private List<CadastroIsencaoDTO> isencoes = new ArrayList<>();
    private List<CadastroCalculoDTO> cadastroCalculoDTO = new ArrayList<>();
    private List<CadastroCalculoRoot<K>> englobados = new ArrayList<>();

    public void addInconsistencia(CalculoConfigBase config, String mensagem) {
        final var inconsistencia = config.buildInconsistencia(mensagem);
        inconsistencias.add(inconsistencia);
    }

    public void addResultado(CalculoConfigBase config, CalculoContext context) {
        // The DTO is built before the type check, so an unsupported config type still runs
        // CalculoResultadoDTO.from before the exception.
        final var resultadoDTO = CalculoResultadoDTO.from(config, context);
        // Each config is stored in exactly one of the three maps, checked in this order. Any other
        // CalculoConfigBase subtype stores nothing and throws.
        if (config instanceof CalculoTributo) {
            resultado.put((CalculoTributo) config, resultadoDTO);
        } else if (config instanceof CalculoAvaliacao) {
            resultadoAvaliacao.put((CalculoAvaliacao) config, resultadoDTO);
        } else if (config instanceof CalculoProjeto) {
            resultadoCalculoProjeto.put((CalculoProjeto) config, resultadoDTO);
        } else {
            throw new EloValidationException(
                    "Tipo de configuração de cálculo não implementado ainda: "
                            + config.getClass().getSimpleName());
        }
    }

}
