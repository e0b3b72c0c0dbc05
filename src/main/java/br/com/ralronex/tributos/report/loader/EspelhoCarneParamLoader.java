/*
 * Builds "name=value" parameter lines for the booklet mirror report. The values are the main
 * entity's name, the prefixed state description, the current year from the context service, an
 * always-empty address, the entity's CEP and a fixed CEP mask.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.ContextService;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class EspelhoCarneParamLoader {

    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    private static final String PARAM_EXERCICIO = "PExercicio";
    private static final String PARAM_MASK_CEP = "PMascara_CEP";
    private static final String PARAM_ENDERECO = "PEndereco";
    private static final String PARAM_CEP = "PCEP";

    /**
     * Each formatted segment is one parameter line ended by the platform line separator.
     */
    private static final String PARAM_MATCHER_FORMAT = "%s=%s%n";
    private static final String MASK_CEP = "XXXXX-XXX";

    private final EntidadeRepository entidadeRepository;
    private final ContextService contextService;

    public String load() {
        Entidade entidadePrincipal = entidadeRepository.findByEntidadeprincipal();
        String unidadeFederacaoDescr = entidadeRepository.findDescricaoUfEntidadeprincipal();
        // The year comes from ContextService.getExercicioAtual, not from ExercicioService as in
        // some other loaders.
        Long exercicio = contextService.getExercicioAtual();

        // The state description is wrapped as "Estado do %s"; a null description becomes "Estado
        // do null".
        return String.format(PARAM_MATCHER_FORMAT, PARAM_NOME_ENTIDADE, entidadePrincipal.getNome())
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_DESC_UF, String.format("Estado do %s", unidadeFederacaoDescr)))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_EXERCICIO, exercicio))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_ENDERECO, ""))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_CEP, StringUtils.defaultString(entidadePrincipal.getCep(), "")))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_MASK_CEP, MASK_CEP));
    }
}
