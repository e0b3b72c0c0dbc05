/*
 * Supplies the report header in two forms. load builds a set of named parameters: the main
 * entity's name, the current fiscal year, the state description and fixed CNPJ and phone masks.
 * datasetLoader builds a JDBC loader that runs a classpath SQL script bound to the main entity's
 * id and the same year. Each method queries the entity repository and the year service on its own,
 * so neither depends on the other having been called first.
 */
package br.com.ralronex.tributos.report.loader;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.dataset.loader.ResultSetLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.fluent.param.ParamLoader;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
public class CabecalhoParamLoader implements ParamLoader {

    public static final String PARAM_NOME_ENTIDADE = "PNomeEntidade";
    public static final String PARAM_EXERCICIO = "PExercicio";
    public static final String PARAM_DESC_UF = "PDescUF";
    public static final String PARAM_MASK_CNPJ = "PMaskCNPJ";
    public static final String PARAM_MASK_FONE = "PMaskFone";
    public static final String DATASET_CABECALHO = "Cabecalho";
    
    /**
     * Classpath path of the SQL script, read again as text on every datasetLoader call.
     */
    private static final String CABECALHO = "sql/cabecalho.sql";

    private final EntidadeRepository entidadeRepository;
    private final ExercicioService exercicioService;

    public CabecalhoParamLoader(EntidadeRepository entidadeRepository, ExercicioService exercicioService) {
        this.entidadeRepository = entidadeRepository;
        this.exercicioService = exercicioService;
    }

    @Override
    public Set<Param> load(ReportDatasets datasets) {
        // The datasets argument is not used; the parameters depend only on the main entity and the
        // current year.
        Set<Param> params = Sets.newHashSet();
        Entidade entidadeprincipal = this.entidadeRepository.findByEntidadeprincipal();
        String unidadeFederacaoDescr = this.entidadeRepository.findDescricaoUfEntidadeprincipal();
                
        params.add(Param.of(PARAM_NOME_ENTIDADE, entidadeprincipal.getNome()));
        params.add(Param.of(PARAM_EXERCICIO, this.exercicioService.getExercicio()));
        // The prefix is concatenated even when the description is null, which would give the text
        // "Estado do null".
        params.add(Param.of(PARAM_DESC_UF, "Estado do " + unidadeFederacaoDescr));
        // Masks are fixed literals passed as parameter values, not derived from the entity's data.
        params.add(Param.of(PARAM_MASK_CNPJ, "XX.XXX.XXX/XXXX-XX"));
        params.add(Param.of(PARAM_MASK_FONE, "(XX)XXXX-XXXX"));
                
        return params;
    }

    @Override
    public ResultSetLoader datasetLoader(DataSource dataSource) {
        // The keys "entidade" and "exercicio" are the named parameters handed to the JDBC loader
        // together with the script text.
        Map<String, Object> paramsCabecalho = new HashMap<>();
        // Fetches the main entity again rather than reusing load's result, so a null entity fails
        // here with NullPointerException on getId.
        paramsCabecalho.put("entidade", this.entidadeRepository.findByEntidadeprincipal().getId());
        paramsCabecalho.put("exercicio", this.exercicioService.getExercicio());
        
        return DatasetLoaders.jdbc(FileUtils.readResourceAsString(CABECALHO), paramsCabecalho, dataSource);
    }

}
