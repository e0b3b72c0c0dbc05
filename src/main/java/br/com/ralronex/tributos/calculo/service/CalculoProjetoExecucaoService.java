/*
 * Runs project-based calculations. It builds a filter over projeto, projetoitem and tributilizacao
 * columns, hands it to the inherited calculation flow, and loads the records to calculate through
 * ProjetoCalculoRepository. testarScript is a test path that builds the configuration's script
 * with CalculoParser.parseLinhaDebugMode and returns the first calculated record.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.repository.ProjetoCalculoRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.params.CalculoProjetoParams;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

import static java.lang.Boolean.TRUE;
import static java.time.LocalDate.now;
import static java.util.Collections.singletonList;
import static java.util.Objects.nonNull;

@Slf4j
@Service
public class CalculoProjetoExecucaoService extends CalculoExecucaoBaseService<CalculoProjeto, ProjetoPK> {

    private final ProjetoCalculoRepository projetoCalculoRepository;

    public CalculoProjetoExecucaoService(ConversionService conversionService, TabelaValorService tabelaValorService, ProjetoCalculoRepository projetoCalculoRepository) {
        super(conversionService, tabelaValorService);
        this.projetoCalculoRepository = projetoCalculoRepository;
    }

    /**
     * Changes the given CalculoProjeto: the identifier under test becomes the result and the base
     * is cleared. Throws EloValidationException when the calculation returns no records.
     */
    public CalculoCadastro testarScript(ParametroTesteScriptDTO parametroTestScriptDTO) {
        CalculoProjeto calculoProjeto = parametroTestScriptDTO.getCalculoProjeto();

        Long entidade = parametroTestScriptDTO.getEntidade();
        Long projeto = parametroTestScriptDTO.getProjeto();
        Long exercicio = parametroTestScriptDTO.getExercicioProjeto();
        // projetoItem and utilizacao exclude each other, and each is used only when the other is
        // null. Item 5 with no utilizacao gives 5 and 0, while setting both gives 0 and 0, so
        // buildFiltro adds neither clause.
        Long projetoItem = Objects.isNull(parametroTestScriptDTO.getUtilizacao()) && nonNull(parametroTestScriptDTO.getProjetoItem()) ? parametroTestScriptDTO.getProjetoItem().longValue() : 0L;
        Long utilizacao = Objects.isNull(parametroTestScriptDTO.getProjetoItem()) && nonNull(parametroTestScriptDTO.getUtilizacao()) ? parametroTestScriptDTO.getUtilizacao().longValue() : 0L;

        calculoProjeto.setIdentificadorResultado(parametroTestScriptDTO.getIdentificador());
        calculoProjeto.setIdentificadorBaseCalculo(null);

        CalculoBuild.buildCalculoDebugMode(calculoProjeto.getScript(), CalculoParser::parseLinhaDebugMode, OrigemDadosCalculo.PROJETO);

        // The filter uses the DTO's exercicioProjeto, while the configuration's own exercicio is
        // passed as the calculation exercise.
        List<CadastroCalculoRoot<ProjetoPK>> resultados = calcular(
            singletonList(calculoProjeto),
            calculoProjeto.getExercicio(),
            buildFiltro(entidade, exercicio, projeto, projetoItem, utilizacao),
            null,
            TRUE,
            now()
        );

        return resultados.stream()
            .findFirst()
            .map(CalculoCadastro::fromCalculoProjeto)
            .orElseThrow(() -> new EloValidationException("Não foi possível fazer o teste do script de avaliação."));
    }

    /**
     * params.getProjetoItem() is passed as the fourth argument, with the debug flag false and the
     * last two arguments null.
     */
    public List<CadastroCalculoRoot<ProjetoPK>> calcular(List<CalculoProjeto> calculoProjetos, CalculoProjetoParams params, Long exercicio) {
        String filtro = buildFiltro(params.getEntidade(), params.getExercicio(), params.getProjeto(), params.getProjetoItem(), params.getUtilizacao());
        return super.calcular(calculoProjetos, exercicio, filtro, params.getProjetoItem(), false, null, null);
    }

    /**
     * Values are inserted as text by String.format, so a null entidade, exercicio or projeto
     * appears as null. The item and utilizacao clauses are added only when above zero; for
     * example, (1, 7, 10, 0, 3) gives the projeto clause followed by " and
     * tributilizacao.utilizacao = 3 ".
     */
    public String buildFiltro(Long entidade, Long exercicio, Long projeto, Long projetoItem, Long utilizacao) {
        String filtroProjeto = String.format(" projeto.entidade = %s and projeto.exercicio = %s and projeto.projeto = %s ", entidade, exercicio, projeto);
        String filtroProjetoItem = nonNull(projetoItem) && projetoItem > 0 ? String.format(" and projetoitem.projetoitem = %s ", projetoItem) : "";
        String filtroUtilizacao = nonNull(utilizacao) && utilizacao > 0 ? String.format(" and tributilizacao.utilizacao = %s ", utilizacao) : "";
        return filtroProjeto.concat(filtroProjetoItem).concat(filtroUtilizacao);
    }

    @Override
    protected List<CadastroCalculoRoot<ProjetoPK>> loadCadastros(
        List<CalculoProjeto> configs,
        String filtro,
        Long segmento,
        Long exercicio,
        Set<CampoDinamicoScriptDTO> camposDinamicos,
        LocalDate dataReferencia
    ) {
        super.beforeLoadCadastros(configs);
        // The debt code comes from any one config. It is null when the list is empty or that
        // config has no Divida. Only filtro, exercicio and this code reach the repository.
        Long dividaCalculo = configs.stream().findAny().map(CalculoProjeto::getDivida).map(Divida::getDivida).orElse(null);
        return projetoCalculoRepository.loadCadastros(filtro, exercicio, dividaCalculo);
    }
}
