/*
 * Produces the parameters for the active debt ledger report as newline-separated key=value text.
 * It combines data about the main entity with a fiscal year taken from ExercicioService. Several
 * keys get fixed values: the CEP, CNPJ and CPF masks, an empty address, neighbourhood and CPF. The
 * caller's folhaUnica flag becomes "S" or "N".
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class LivroDividaAtivaParamLoader {

    private final EntidadeRepository entidadeRepository;
    private final ExercicioService exercicioService;

    /**
     * The trailing %n makes every pair end with the platform line separator.
     */
    private static final String PARAM_FORMAT = "%s=%s%n";

    public LivroDividaAtivaParamLoader(EntidadeRepository entidadeRepository, ExercicioService exercicioService) {
        this.entidadeRepository = entidadeRepository;
        this.exercicioService = exercicioService;
    }

    /**
     * folhaUnica must not be null. The ternary operator unboxes the Boolean, and a null value
     * throws a NullPointerException before any text is returned.
     */
    public String load(Boolean folhaUnica) {
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String unidadeFederacaoDescr = entidadeRepository.findDescricaoUfEntidadeprincipal();
        final Long exercicio = exercicioService.getExercicio();

        // CEP and CNPJ pass through defaultString, so a missing value becomes an empty value after
        // the '='. Name and state description have no such default, so a null in either prints as
        // "null".
        return String.format(PARAM_FORMAT, "PNomeEntidade", entidadeprincipal.getNome())
                .concat(String.format(PARAM_FORMAT, "PDescUF", unidadeFederacaoDescr))
                .concat(String.format(PARAM_FORMAT, "PExercicio", exercicio))
                .concat(String.format(PARAM_FORMAT, "PMascara_CEP", "XXXXX-XXX"))
                .concat(String.format(PARAM_FORMAT, "PEndereco", ""))
                .concat(String.format(PARAM_FORMAT, "PBairro", ""))
                .concat(String.format(PARAM_FORMAT, "PCEP", StringUtils.defaultString(entidadeprincipal.getCep(), "")))
                .concat(String.format(PARAM_FORMAT, "PCidade", getCidadeDescricao(entidadeprincipal.getCidade())))
                .concat(String.format(PARAM_FORMAT, "PCNPJ", StringUtils.defaultString(entidadeprincipal.getCnpj(), "")))
                .concat(String.format(PARAM_FORMAT, "PCPF", ""))
                .concat(String.format(PARAM_FORMAT, "PMask_CNPJ", "XX.XXX.XXX/XXXX-XX"))
                .concat(String.format(PARAM_FORMAT, "PMask_CPF", "XXX.XXX.XXX-XX"))
                .concat(String.format(PARAM_FORMAT, "PFolhaUnica", folhaUnica ? "S" : "N"));
    }

    /**
     * A missing city gives an empty string instead of a NullPointerException. The Optional is only
     * a null test here. A city with a null description still prints as "null".
     */
    private String getCidadeDescricao(Cidade cidade) {
        if (!Optional.ofNullable(cidade).isPresent()) {
            return "";
        }

        return cidade.getDescricao();
    }

}
