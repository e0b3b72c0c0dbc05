/*
 * Supplies the main entity's header data to the cadastral tracking report through the ParamLoader
 * interface. load queries the repository twice, once for the entity and once for its address. It
 * then returns a set with the name, address and CNPJ, plus the coat-of-arms image as an input
 * stream when one is stored. It uses the same keys and the same rules as the debt statement
 * loader.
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
 * Carrega os parâmetros da entidade principal para o relatório de rastreamento cadastral
 */
@Component
public class RastreamentoCadastralParamLoader implements ParamLoader {

    /**
     * These key strings identify each Param in the returned set. They are public so other classes
     * can use the same names.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";
    private final EntidadeRepository entidadeRepository;

    public RastreamentoCadastralParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // A new set is built on every call, so one report run never shares its parameters or
        // streams with another run.
        final Set<Param> params = Sets.newHashSet();

        final Entidade entidadePrincipal = entidadeRepository.findByEntidadeprincipal();
        final String enderecoEntidadePrincipal = entidadeRepository.findEnderecoEntidadePrincipal();

        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadePrincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadePrincipal.getCnpj()));
        // The image key is left out when the byte array is null or has no bytes. In that case the
        // result holds three entries.
        if (Objects.nonNull(entidadePrincipal.getBrasao()) && entidadePrincipal.getBrasao().length > 0) {
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadePrincipal.getBrasao())));
        }

        return params;
    }
}
