/*
 * Prepares the main entity's header parameters for the notice of withdrawal from a litigation
 * case. It has the same flow as the other set-based loaders: one lookup for the entity, one for
 * its address, then Param entries for name, address and CNPJ. It differs only in an extra city
 * entry, which is always present, and it adds the coat-of-arms stream when image bytes exist.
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
 * Adiciona parâmetros ao relatório de Termo de Desistência de Contencioso
 */
@Component
public class TermoDesistenciaContenciosoParamLoader implements ParamLoader {

    /**
     * These keys are shared by name with the other loaders. PCidade, declared below, is specific
     * to this class.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";
    public static final String PARAM_CIDADE = "PCidade";
    private final EntidadeRepository entidadeRepository;

    public TermoDesistenciaContenciosoParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        final Set<Param> params = Sets.newHashSet();
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String enderecoEntidadePrincipal = entidadeRepository.findEnderecoEntidadePrincipal();

        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadeprincipal.getCnpj()));
        // A missing city gives the value "" instead of throwing, so PCidade is always in the set.
        // A city whose description is null is passed on as null.
        params.add(Param.of(PARAM_CIDADE, entidadeprincipal.getCidade() != null ? entidadeprincipal.getCidade().getDescricao() : ""));

        // Null and zero-length image arrays are both skipped. The result then has four entries
        // instead of five.
        if (Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0) {
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }

        return params;
    }

}
