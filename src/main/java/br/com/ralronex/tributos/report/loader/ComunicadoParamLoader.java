/*
 * Builds the notice report's parameter text by looking up the main entity and its state
 * description, then appending six formatted lines in a fixed order: entity name, state, city, the
 * second-copy flag, the current timestamp and the CNPJ mask. The repository is the only
 * collaborator, and nothing is kept between calls.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Parameters for the notice report, one "name=value" line each, read from the main entity on every
 * call.
 */
@Component
@RequiredArgsConstructor
public class ComunicadoParamLoader {
    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    private static final String PARAM_CIDADE = "PCidade";
    private static final String PARAM_SEGUNDA_VIA = "PEhSegundaVia";
    private static final String PARAM_DATA = "PData";
    private static final String PARAM_MASK_CNPJ = "PMaskCNPJ";
    /**
     * Fourteen X positions, one per CNPJ digit, with the punctuation fixed.
     */
    private static final String MASCARA_CNPJ = "XX.XXX.XXX/XXXX-XX";
    /**
     * %n writes the platform line separator, so each parameter ends its own line.
     */
    private static final String PARAM_FORMAT = "%s=%s%n";

    /**
     * Final, so the Lombok-generated constructor takes it as its single argument.
     */
    private final EntidadeRepository entidadeRepository;

    public String load() {
        Entidade entidadePrincipal = entidadeRepository.findByEntidadeprincipal();
        // A null description still produces the text "Estado do null".
        String descricaoUF = entidadeRepository.findDescricaoUfEntidadeprincipal();

        // No null handling for the main entity. If it is missing, the call fails on getNome().
        return String.format(PARAM_FORMAT, PARAM_NOME_ENTIDADE, entidadePrincipal.getNome())
                .concat(String.format(PARAM_FORMAT, PARAM_DESC_UF, "Estado do " + descricaoUF))
                .concat(String.format(PARAM_FORMAT, PARAM_CIDADE, getDescricaoCidade(entidadePrincipal.getCidade())))
                .concat(String.format(PARAM_FORMAT, PARAM_SEGUNDA_VIA, "N"))
                .concat(String.format(PARAM_FORMAT, PARAM_DATA, String.format("Atual - %s", getFormattedDate())))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_CNPJ, MASCARA_CNPJ));
    }

    /**
     * A null city gives an empty description.
     */
    private String getDescricaoCidade(Cidade cidade) {
        return Optional.ofNullable(cidade).map(Cidade::getDescricao).orElse("");
    }

    private String getFormattedDate() {
        // Uses the system default zone and a 24-hour clock, and load() prefixes the result with
        // "Atual - ".
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }


}
