/*
 * Gives the Refis installment simulation report the main entity's name, address and CNPJ as Param
 * entries. It also includes the coat-of-arms image when one is stored. The framework calls load
 * through ParamLoader, and both repository lookups run on every call. The keys and the image rule
 * match the other set-based loaders in this package, so a report template can be shared across
 * them.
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
 * Inclui parâmetros no relatório de simulação de parcelamento Refis
 */
@Component
public class SimulacaoParcelamentoRefisParamLoader implements ParamLoader {
    /**
     * Public key names for the entries placed in the returned set.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";
    private final EntidadeRepository entidadeRepository;
    public SimulacaoParcelamentoRefisParamLoader(final EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }
    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // The HashSet gives no defined iteration order for the four possible entries.
        Set<Param> params = Sets.newHashSet();
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String enderecoEntidadePrincipal = entidadeRepository.findEnderecoEntidadePrincipal();
        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadeprincipal.getCnpj()));
        // An empty or null image array adds no PBrasao entry. A non-empty one is wrapped in a new
        // ByteArrayInputStream that is created for this call.
        if (Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0) {
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }
        return params;
    }
}
