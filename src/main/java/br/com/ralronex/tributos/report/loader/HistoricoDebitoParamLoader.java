/*
 * Builds the debt history report parameters as a single String rather than a Param set. It reads
 * three values: the main entity's name, the description of the entity's state, and the current
 * fiscal year from the context service. The last three keys are always set to the flag 'S', and
 * the lines always appear in the same fixed order.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.ContextService;

import org.springframework.stereotype.Component;

/**
 * Monta os parâmetros do relatório de débitos como linhas <code>chave=valor</code>
 */
@Component
public class HistoricoDebitoParamLoader {

    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    private static final String PARAM_EXERCICIO = "PExercicio";
    private static final String PARAM_CONTENCIOSO = "PContencioso";
    private static final String PARAM_DEBITO = "PDebito";
    private static final String PARAM_AUTO_INFRACAO = "PAutoInfracao";
    /**
     * The %n at the end of each line emits the platform line separator, so every key=value pair,
     * including the last one, ends with a newline.
     */
    private static final String PARAM_MATCHER_FORMAT = "%s=%s%n";
    public final EntidadeRepository entidadeRepository;
    public final ContextService contextService;

    public HistoricoDebitoParamLoader(EntidadeRepository entidadeRepository, ContextService contextService) {
        this.entidadeRepository = entidadeRepository;
        this.contextService = contextService;
    }

    public String load() {

        final Entidade entidadePrincipal = entidadeRepository.findByEntidadeprincipal();
        final String unidadeFederacaoDescr = entidadeRepository.findDescricaoUfEntidadeprincipal();
        // The year comes from the current context, not from an argument. If it is null,
        // String.format writes the literal text "null".
        final Long exercicio = contextService.getExercicioAtual();

        // For example, a name "ABC" and a state description "Acre" start the text with the lines
        // PNomeEntidade=ABC and PDescUF=Estado do Acre. The prefix is added without any check, so
        // a null description produces "Estado do null".
        return String.format(PARAM_MATCHER_FORMAT, PARAM_NOME_ENTIDADE, entidadePrincipal.getNome())
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_DESC_UF, "Estado do " + unidadeFederacaoDescr))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_EXERCICIO, exercicio))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_CONTENCIOSO, 'S'))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_DEBITO, 'S'))
                .concat(String.format(PARAM_MATCHER_FORMAT, PARAM_AUTO_INFRACAO, 'S'));

    }
}
