/*
 * Builds the booklet report's parameters as text, one "name=value" line per parameter, in the
 * order of the concat chain. It reads the main entity and its state description, then looks up the
 * entity's street and neighborhood within the main entity's city. It also takes the current year
 * from the context service and the current timestamp. A missing street, neighborhood or city
 * becomes an empty value. The cover flag is always "N", and observation and tribute are always
 * empty.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CarneParamLoader {

    private static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    private static final String PARAM_DESC_UF = "PDescUF";
    private static final String PARAM_CIDADE = "PCidade";
    private static final String PARAM_DATA = "PData";
    private static final String PARAM_MASK_CEP = "PMascaraCEP";
    /**
     * Sent literally as the value of PMascaraCEP.
     */
    private static final String MASCARA_CEP = "XXXXX-XXX";
    /**
     * %n emits the platform line separator, so the line endings of the returned text depend on the
     * host OS.
     */
    private static final String PARAM_FORMAT = "%s=%s%n";
    private static final String PARAM_EXERCICIO = "PExercicio";
    private static final String PARAM_IMPRIMECAPA = "PImprimeCapa";
    private static final String PARAM_ENDERECO = "PEndereco";
    private static final String PARAM_BAIRRO = "PBairro";
    private static final String PARAM_CEP = "PCEP";
    private static final String PARAM_OBSERVACAO = "PObservacao";
    private static final String PARAM_TRIBUTO = "PTributo";

    private final EntidadeRepository entidadeRepository;
    private final ContextService contextService;
    private final LogradouroRepository logradouroRepository;
    private final BairroRepository bairroRepository;

    public String load() {
        Entidade entidadePrincipal = this.entidadeRepository.findByEntidadeprincipal();
        String descricaoUF = this.entidadeRepository.findDescricaoUfEntidadeprincipal();
        // Both lookups return Optional; an empty one turns into an empty string below instead of
        // failing.
        Optional<Logradouro> logradouro = logradouroRepository.findByLogradouroAndCidadeEntidadePrincipal(entidadePrincipal.getLogradouro());
        Optional<Bairro> bairro = bairroRepository.findByBairroAndCidadeEntidadePrincipal(entidadePrincipal.getBairro());

        // Each segment yields a line such as "PImprimeCapa=N" plus the separator. The CEP is
        // formatted with %s, so a null CEP appears as the text "null".
        return String.format(PARAM_FORMAT, PARAM_NOME_ENTIDADE, entidadePrincipal.getNome())
                .concat(String.format(PARAM_FORMAT, PARAM_DESC_UF, "Estado do " + descricaoUF))
                .concat(String.format(PARAM_FORMAT, PARAM_EXERCICIO, contextService.getExercicioAtual()))
                .concat(String.format(PARAM_FORMAT, PARAM_CIDADE, getDescricaoCidade(entidadePrincipal.getCidade())))
                .concat(String.format(PARAM_FORMAT, PARAM_IMPRIMECAPA, "N"))
                .concat(String.format(PARAM_FORMAT, PARAM_ENDERECO, logradouro.map(Logradouro::getDescricao).orElse("")))
                .concat(String.format(PARAM_FORMAT, PARAM_BAIRRO, bairro.map(Bairro::getDescricao).orElse("")))
                .concat(String.format(PARAM_FORMAT, PARAM_CEP, entidadePrincipal.getCep()))
                .concat(String.format(PARAM_FORMAT, PARAM_OBSERVACAO, ""))
                .concat(String.format(PARAM_FORMAT, PARAM_TRIBUTO, ""))
                .concat(String.format(PARAM_FORMAT, PARAM_DATA, String.format("Atual - %s", getFormattedDate())))
                .concat(String.format(PARAM_FORMAT, PARAM_MASK_CEP, MASCARA_CEP));
    }

    /**
     * A null city, or a city whose description maps to null, yields "" rather than failing.
     */
    private String getDescricaoCidade(Cidade cidade) {
        return Optional.ofNullable(cidade).map(Cidade::getDescricao).orElse("");
    }

    /**
     * Uses the system default time zone at call time and the pattern day/month/four-digit year
     * with a 24-hour clock time, each line rebuilding the formatter.
     */
    private String getFormattedDate() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }
}
