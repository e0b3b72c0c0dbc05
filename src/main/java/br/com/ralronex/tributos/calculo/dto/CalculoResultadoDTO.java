/*
 * Wraps the outcome of one tax calculation: a map of computed values keyed by identifier, plus a
 * per-identifier trace of VariavelDTO lists. A configuration names which identifiers hold the
 * result, base, rate, condition, waiver and exemption, and the getters look those names up in the
 * map, returning 0.0 when nothing is found so callers always get a number. Instances are built
 * through from, which first takes the cache and trace from a CalculoContext and then the
 * identifiers from a CalculoConfigBase.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.calculo.CalculoConfigBase;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang.StringUtils;

@Data
@NoArgsConstructor
public class CalculoResultadoDTO {

    private String identificadorValor;

    private String identificadorValorBase;

    private String identificadorCondicao;

    private String identificadorAliquota;

    private String identificadorValorVenalTerritorial;

    private String identificadorValorVenalPredial;

    private String identificadorValorVenalTerritorialITBI;

    private String identificadorValorVenalPredialITBI;

    private String identificadorRenuncia;

    private String identificadorIsencao;

    /**
     * Computed values keyed by identifier; every value getter reads it at call time, so it must be
     * set before any getter runs.
     */
    private Map<String, Double> cache;

    private Map<String, List<VariavelDTO>> trace;

    public Double getValor() {
        return Optional.ofNullable(cache.get(identificadorValor))
                .orElse(0.0);
    }

    public Double getValorBase() {
        return Optional.ofNullable(cache.get(identificadorValorBase))
                .orElse(0.0);
    }

    public Double getValorCondicao() {
        return Optional.ofNullable(cache.get(identificadorCondicao))
                .orElse(0.0);
    }

    public Double getValorAliquota() {
        // Unlike the other getters, a null identifier short-circuits to 0.0 without querying the
        // map; an identifier with no entry also yields 0.0, because map turns the null lookup into
        // an empty Optional.
        return Optional.ofNullable(identificadorAliquota)
                .map(cache::get)
                .orElse(0.0);
    }

    public Double getValorVenalTerritorial() {
        return cache.getOrDefault(identificadorValorVenalTerritorial, 0.0);
    }

    public Double getValorVenalPredial() {
        return cache.getOrDefault(identificadorValorVenalPredial, 0.0);
    }

    public Double getValorVenalTerritorialITBI() {
        return cache.getOrDefault(identificadorValorVenalTerritorialITBI, 0.0);
    }

    public Double getValorVenalPredialITBI() {
        return cache.getOrDefault(identificadorValorVenalPredialITBI, 0.0);
    }

    public Double getValorRenuncia() {
        return Optional.ofNullable(cache.get(identificadorRenuncia))
                .orElse(0.0);
    }

    public Double getIsencao() {
        return Optional.ofNullable(cache.get(identificadorIsencao))
                .orElse(0.0);
    }

    /**
     * The calculation is skipped when a condition is configured and it evaluated to zero.
     */
    public Boolean ignoradoPorCondicaoCalculo() {

        // A blank or null identifier means no condition is configured, so the calculation is never
        // skipped.
        if (StringUtils.isBlank(identificadorCondicao)) {
            return Boolean.FALSE;
        }

        Double valorCondicao = cache.get(identificadorCondicao);

        // A stored 1.0 compares as 1 and returns false, while 0.0 returns true; Double.compareTo
        // ranks -0.0 below 0.0, so a condition of -0.0 does not skip.
        return valorCondicao.compareTo(0.0) == 0;
    }

    public static CalculoResultadoDTO from(CalculoConfigBase config, CalculoContext context) {

        CalculoResultadoDTO resultadoDTO = new CalculoResultadoDTO();

        resultadoDTO.setCache(context.cache);
        resultadoDTO.setTrace(context.trace);

        // Runs before the six setters below, so any of those six identifiers the config assigns
        // here is replaced by the value from the matching config getter.
        config.setIdentificadoresResultado(resultadoDTO);

        resultadoDTO.setIdentificadorValor(config.getIdentificadorResultado());
        resultadoDTO.setIdentificadorAliquota(config.getIdentificadorAliquota());
        resultadoDTO.setIdentificadorValorBase(config.getIdentificadorBaseCalculo());
        resultadoDTO.setIdentificadorCondicao(config.getIdentificadorCondicao());
        resultadoDTO.setIdentificadorRenuncia(config.getIdentificadorRenuncia());
        resultadoDTO.setIdentificadorIsencao(config.getIdentificadorIsencao());

        return resultadoDTO;
    }
}
