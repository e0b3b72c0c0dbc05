/*
 * Supplies parameters for the balance-implantation query report. These are the main entity's name,
 * a fixed state text and, when present, the entity's coat-of-arms image as an InputStream. The
 * datasets argument is not used.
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
public class ConsultaImplantacaoSaldoParamLoader implements ParamLoader {

    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_ESTADO = "PEstado";
    public static final String PARAM_BRASAO = "PBrasao";

    private final EntidadeRepository entidadeRepository;

    public ConsultaImplantacaoSaldoParamLoader(EntidadeRepository entidadeRepository) {
        this.entidadeRepository = entidadeRepository;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        Set<Param> params = Sets.newHashSet();
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        
        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        // The state text is a literal; unlike other loaders, it is not built from
        // findDescricaoUfEntidadeprincipal.
        params.add(Param.of(PARAM_ESTADO, "Estado do Paraná"));
        
        // The image is added only when the byte array is non-null and non-empty; otherwise the
        // parameter is absent. Each call wraps it in a fresh stream.
        if(Objects.nonNull(entidadeprincipal.getBrasao()) && entidadeprincipal.getBrasao().length > 0){
            params.add(Param.of(PARAM_BRASAO, new ByteArrayInputStream(entidadeprincipal.getBrasao())));
        }
        
        return params;
    }

}
