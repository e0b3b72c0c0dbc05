/*
 * Assembles the parameters for the active debt petition report as key=value lines. The fiscal year
 * is supplied by the caller, and the entity's name, state description, city and CNPJ come from the
 * repository. The remaining keys are constants: "N" for second copy and for the commitment holder,
 * and empty values for CPF, both filters and the CEP mask.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PeticaoDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;

    private static final String PARAM_FORMAT = "%s=%s%n";

    public PeticaoDividaAtivaParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    /**
     * exercicio is written as given, so a null argument produces the line "PExercicio=null" rather
     * than failing.
     */
    public String load(Long exercicio) {
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String unidadeFederacaoDescr = entidadeRepository.findDescricaoUfEntidadeprincipal();

        // The order of the chained concat calls fixes the line order of the result. Adding a key
        // means adding one more format call with the same PARAM_FORMAT.
        return String.format(PARAM_FORMAT, "PNomeEntidade", entidadeprincipal.getNome())
                .concat(String.format(PARAM_FORMAT, "PDescUF", unidadeFederacaoDescr))
                .concat(String.format(PARAM_FORMAT, "PExercicio", exercicio))
                .concat(String.format(PARAM_FORMAT, "PEhSegundaVia", "N"))
                .concat(String.format(PARAM_FORMAT, "PCidade", getCidadeDescricao(entidadeprincipal.getCidade())))
                .concat(String.format(PARAM_FORMAT, "PCNPJ", StringUtils.defaultString(entidadeprincipal.getCnpj(), "")))
                .concat(String.format(PARAM_FORMAT, "PCPF", ""))
                .concat(String.format(PARAM_FORMAT, "PFiltroRelatorio", ""))
                .concat(String.format(PARAM_FORMAT, "PFiltroRelatorio2", ""))
                .concat(String.format(PARAM_FORMAT, "PMask_CEP", ""))
                .concat(String.format(PARAM_FORMAT, "PQuerCompromissario", "N"));
    }

    /**
     * Returns "" for an entity with no city so that the PCidade line is still emitted with an
     * empty value.
     */
    private String getCidadeDescricao(Cidade cidade) {
        if (!Optional.ofNullable(cidade).isPresent()) {
            return "";
        }

        return cidade.getDescricao();
    }

}
