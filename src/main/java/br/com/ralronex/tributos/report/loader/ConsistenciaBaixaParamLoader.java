/*
 * Supplies parameters for the consistency report. These are the main entity's name, its address
 * (taken from a dedicated repository query) and its CNPJ. When the entity has a non-empty
 * coat-of-arms image, it is added as an InputStream. The datasets argument is not used.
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
public class ConsistenciaBaixaParamLoader implements ParamLoader {

    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_CNPJ = "PCNPJ";
    public static final String PARAM_ENDERECO = "PEndereco";
    public static final String PARAM_BRASAO = "PBrasao";

    private final EntidadeRepository entidadeRepository;

    public ConsistenciaBaixaParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // A HashSet, so the returned parameters carry no order.
        Set<Param> params = Sets.newHashSet();
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        String enderecoEntidadePrincipal = this.entidadeRepository.findEnderecoEntidadePrincipal();
        
        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_ENDERECO, enderecoEntidadePrincipal));
        params.add(Param.of(PARAM_CNPJ, entidadeprincipal.getCnpj()));
        
        // The image parameter is left out entirely when the byte array is null or has length zero,
        // rather than being supplied as an empty stream.
        if(Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0){
            // Wraps the array in a new single-pass stream, so each load call gets its own stream
            // positioned at the start.
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }
        
        return params;
    }
}
