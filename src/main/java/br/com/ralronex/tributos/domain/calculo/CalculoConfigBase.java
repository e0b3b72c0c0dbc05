/*
 * A contract for calculation configurations that a calculation can read generically. It covers the
 * owner and year, identifiers for result, base, condition, aliquota, renuncia and isencao, the
 * script lines, and a transient build DTO. It also provides hooks for building inconsistencies,
 * filling result identifiers and choosing the data origin. The only logic here is a default check
 * for duplicate script identifiers.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.tributos.calculo.dto.CalculoBuildDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.domain.TipoDivida;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public interface CalculoConfigBase {

    Long getId();

    Long getEntidade();

    Long getExercicio();

    TipoCalculoConfig getTipo();

    String getIdentificadorResultado();

    String getIdentificadorBaseCalculo();

    String getIdentificadorCondicao();

    String getIdentificadorAliquota();

    String getIdentificadorRenuncia();

    String getIdentificadorIsencao();

    TipoDivida getTipoDivida();

    String getIdentificadorLog();

    List<? extends CalculoScriptBase> getScript();

    CalculoBuildDTO getCalculoBuildDTO();

    void setCalculoBuildDTO(CalculoBuildDTO calculoBuildDTO);

    void setIdentificadorResultado(String identificadorResultado);

    void setIdentificadorBaseCalculo(String identificadorBaseCalculo);

    /**
     * For identifiers [A, B, A], A has a frequency of 2, so the result is Optional of "A", the
     * first repeat in script order. An empty script gives an empty Optional, and if the first
     * repeated identifier is null, findFirst throws NullPointerException.
     */
    default Optional<String> getIdentificadorDuplicado() {
        List<String> identificadores = getScript().stream().map(CalculoScriptBase::getIdentificador).collect(Collectors.toList());
        return identificadores.stream()
                .filter(identificador -> Collections.frequency(identificadores, identificador) > 1)
                .findFirst();
    }

    InconsistenciaCalculoDTO buildInconsistencia(String mensagem);

    void setIdentificadoresResultado(CalculoResultadoDTO resultadoDTO);

    OrigemDadosCalculo getOrigemDadosCalculo();
}
