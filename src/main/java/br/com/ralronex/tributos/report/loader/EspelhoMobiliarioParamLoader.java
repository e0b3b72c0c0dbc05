/*
 * Builds "name=value" parameter lines for the business-registry mirror report. The values are the
 * main entity's name, its unprefixed state description, the year from ExercicioService, and fixed
 * CNPJ and phone masks.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import org.springframework.stereotype.Component;

@Component
public class EspelhoMobiliarioParamLoader {

    /**
     * Each formatted segment is one line ended by the platform separator via %n.
     */
    private static final String PARAM_FORMAT = "%s=%s%n";
    
    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    private static final String PARAM_EXERCICIO = "PExercicio";
    private static final String PARAM_MASK_CNPJ = "PMaskCNPJ";
    private static final String PARAM_MASK_FONE = "PMaskFone";
    
    /**
     * Mask literals are sent unchanged as parameter values.
     */
    private static final String MASCARA_CNPJ = "XX.XXX.XXX/XXXX-XX";
    private static final String MASCARA_FONE = "(XX)XXXX-XXXX";
    
    private final EntidadeRepository entidadeRepository;
    private final ExercicioService exercicioService;
    
    public EspelhoMobiliarioParamLoader(
            EntidadeRepository entidadeRepository, ExercicioService exercicioService) {
        this.entidadeRepository = entidadeRepository;
        this.exercicioService = exercicioService;
    }
    
    public String load() {
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        String unidadeFederacaoDescr = this.entidadeRepository.findDescricaoUfEntidadeprincipal();
        // Taken from ExercicioService, the same source CabecalhoParamLoader uses for its year.
        Long exercicio = this.exercicioService.getExercicio();

        // Lines follow the concat order. A null description or year is printed as "null", because
        // %s formats null that way.
        return String.format(PARAM_FORMAT, PARAM_NOME_ENTIDADE, entidadeprincipal.getNome())
                .concat(String.format(PARAM_FORMAT, PARAM_DESC_UF, unidadeFederacaoDescr))
                .concat(String.format(PARAM_FORMAT, PARAM_EXERCICIO, exercicio))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_CNPJ, MASCARA_CNPJ))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_FONE, MASCARA_FONE));
    }
}
