/*
 * Builds "name=value" parameter lines for the installment contract report. The values are the main
 * entity's name, its state description prefixed with "Estado do ", and fixed CPF, CNPJ and phone
 * masks.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import org.springframework.stereotype.Component;

@Component
public class ContratoParcelamentoParamLoader {

    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    /**
     * These keys use underscores (PMask_CPF, PMask_CNPJ, PMask_Fone), unlike the
     * PMaskCNPJ/PMaskFone keys in other loaders, so those constants cannot be swapped in.
     */
    private static final String PARAM_MASK_CPF = "PMask_CPF";
    private static final String PARAM_MASK_CNPJ = "PMask_CNPJ";
    private static final String PARAM_MASK_FONE = "PMask_Fone";

    private static final String PARAM_FORMAT = "%s=%s%n";

    private final EntidadeRepository entidadeRepository;

    public ContratoParcelamentoParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    public String load() {
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        String unidadeFederacaoDescr = this.entidadeRepository.findDescricaoUfEntidadeprincipal();

        // Lines appear in the concat order and end with the platform separator via %n. A null name
        // or state description is printed as the text "null".
        return String.format(PARAM_FORMAT, PARAM_NOME_ENTIDADE, entidadeprincipal.getNome())
                .concat(String.format(PARAM_FORMAT, PARAM_DESC_UF, "Estado do " + unidadeFederacaoDescr))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_CPF, "XXX.XXX.XXX-XX"))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_CNPJ, "XX.XXX.XXX/XXXX-XX"))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_FONE, "(XX)XXXX-XXXX"));
    }

}
