/*
 * Loads the header parameters for the installment cancellation notice. It looks up the main entity
 * and its address, then returns them as a set of Param objects. The set holds the name, address
 * and CNPJ, and the coat-of-arms bytes as a stream when any exist. The logic is the same as in the
 * statement and Refis loaders, so a change to the image rule here usually needs the same change in
 * those loaders.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.fluent.param.ParamLoader;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Adiciona parâmetros ao relatório de Termo de Cancelamento de Parcelamento
 */
@Component
public class TermoCancelamentoParcelamentoParamLoader implements ParamLoader {

    /**
     * Names under which load stores each value. Other code can read them because they are public
     * constants.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";
    private final EntidadeRepository entidadeRepository;

    public TermoCancelamentoParcelamentoParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // A fresh mutable set is created on each call, and its iteration order is not defined.
        final Set<Param> params = Sets.newHashSet();
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String enderecoEntidadePrincipal = entidadeRepository.findEnderecoEntidadePrincipal();

        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadeprincipal.getCnpj()));
        // The image is included only when the array is non-null and its length is greater than
        // zero. Otherwise the set has three entries.
        if (Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0) {
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }

        return params;
    }

}
