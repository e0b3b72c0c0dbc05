/*
 * Collects the header parameters for a debt statement report as a set of named Param objects. Each
 * call to load reads the main entity and its address from the repository. It adds the entity's
 * name, address and CNPJ, and adds the coat-of-arms image as a stream only when bytes are stored.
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

@Component
public class ExtratoDebitoParamLoader implements ParamLoader {

    /**
     * These public names are the keys of the Param entries that load puts in the returned set.
     */
    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";
    private final EntidadeRepository entidadeRepository;

    public ExtratoDebitoParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // The HashSet does not keep insertion order, so callers should find parameters by name,
        // not by position.
        final Set<Param> params = Sets.newHashSet();
        final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
        final String enderecoEntidadePrincipal = entidadeRepository.findEnderecoEntidadePrincipal();

        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadeprincipal.getCnpj()));
        // A null array and a zero-length array are treated the same, so an entity without an image
        // gives three parameters instead of four. Each call opens a fresh stream, because a
        // stream's read position advances as it is read.
        if (Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0) {
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }

        return params;
    }

}
