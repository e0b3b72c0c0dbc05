/*
 * Builds "name=value" parameter lines for the debt certificate report from the main entity and a
 * year supplied by the caller. It sets fixed flags: not a second copy, print the signature, and
 * show all owners.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import org.springframework.stereotype.Component;

@Component
public class CertidaoDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;

    private static final String PARAM_FORMAT = "%s=%s%n";
    
    public CertidaoDividaAtivaParamLoader(
            EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    /**
     * The year is formatted with %s, so a null argument yields "PExercicio=null". The state
     * description is passed without the "Estado do " prefix that several other loaders add.
     */
    public String load(Long exercicio) {
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        String unidadeFederacaoDescr = this.entidadeRepository.findDescricaoUfEntidadeprincipal();

        return String.format(PARAM_FORMAT, "PNomeEntidade", entidadeprincipal.getNome())
            .concat(String.format(PARAM_FORMAT, "PDescUF", unidadeFederacaoDescr))
            .concat(String.format(PARAM_FORMAT, "PExercicio", exercicio))
            .concat(String.format(PARAM_FORMAT, "PEhSegundaVia", "N"))
            .concat(String.format(PARAM_FORMAT, "PImprimeAssinatura", "S"))
            .concat(String.format(PARAM_FORMAT, "PMostrarTodosProprietarios", "S"));
    }
}
