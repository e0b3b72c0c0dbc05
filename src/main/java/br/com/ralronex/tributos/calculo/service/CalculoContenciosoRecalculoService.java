/*
 * Recalculates tributes for a filtered set of cadastros loaded through
 * CadastroImobiliarioMemoriaCalculoRepository, then runs them through the shared execution loop of
 * CalculoExecucaoBaseService. calcularSemCompilarFormulas reuses the CalculoBuildDTO that each
 * tributo already holds and only refreshes its context. testarScript goes through the base
 * calcular, which compiles the script again. Both paths reach loadCadastros here, which validates
 * the configs and tells the repository whether any script uses the buscatotalcadastroporsegmento
 * function.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.repository.CadastroImobiliarioMemoriaCalculoRepository;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.time.LocalDate.now;

@Service
public class CalculoContenciosoRecalculoService extends CalculoExecucaoBaseService<CalculoTributo, Long> {

    private final CadastroImobiliarioMemoriaCalculoRepository cadastroImobiliarioMemoriaCalculoRepository;

    /**
     * The arguments reach super as conversionService, then tabelaValorService, because the
     * Lombok-generated base constructor takes its uninitialized final fields in declaration order.
     */
    public CalculoContenciosoRecalculoService(final TabelaValorService tabelaValorService,
                                              final ConversionService conversionService,
                                              final CadastroImobiliarioMemoriaCalculoRepository cadastroImobiliarioMemoriaCalculoRepository) {
        super(conversionService, tabelaValorService);
        this.cadastroImobiliarioMemoriaCalculoRepository = cadastroImobiliarioMemoriaCalculoRepository;
    }

    /**
     * Precondition: every tributo must already carry a CalculoBuildDTO, since its context is
     * dereferenced without compiling anything. The table of values comes from the caller instead
     * of being loaded by exercicio, and the segment passed to loadCadastros is always null.
     */
    public List<CadastroCalculoRoot<Long>> calcularSemCompilarFormulas(final List<CalculoTributo> tributos,
                                                                       final Long exercicio,
                                                                       final String filtro,
                                                                       final LocalDate dataReferencia,
                                                                       final CalculoTabelaValores calculoTabelaValores) {
        final Set<CampoDinamicoScriptDTO> camposDinamicos = CalculoParser.extractCamposDinamicos(tributos);
        // An empty tributos list fails here, inside beforeLoadCadastros, before the repository is
        // queried.
        final List<CadastroCalculoRoot<Long>> cadastrosRoots = loadCadastros(tributos, filtro, null, exercicio, camposDinamicos, dataReferencia);
        if (cadastrosRoots.isEmpty()) {
            throw new CalculoException(format("Não foram encontrados cadastros para o filtro informado: %s.", filtro));
        }

        // Each context gets the year of its own tributo rather than the exercicio argument, which
        // only drives the cadastro load, so tributos of different years can run against the same
        // cadastros.
        for (final CalculoTributo tributo : tributos) {
            tributo.getCalculoBuildDTO().getContext().setCalculoTabelaValores(calculoTabelaValores);
            tributo.getCalculoBuildDTO().getContext().setExercicioCalculo(tributo.getExercicio().intValue());
        }

        // Calculation errors do not propagate: executeCalculo stores them as inconsistencies on
        // each cadastro, so the returned list carries both results and failures.
        cadastrosRoots.forEach(cadastro -> executeCalculo(tributos, cadastro));
        return cadastrosRoots;
    }

    @Override
    protected List<CadastroCalculoRoot<Long>> loadCadastros(final List<CalculoTributo> configs,
                                                            final String filtro,
                                                            final Long segmento,
                                                            final Long exercicio,
                                                            final Set<CampoDinamicoScriptDTO> camposDinamicos,
                                                            final LocalDate dataReferencia) {
        super.beforeLoadCadastros(configs);
        // Stays FALSE unless some script expression, lowercased and stripped of whitespace,
        // contains the segment-total function name.
        Boolean isFuncaoTotalCadastroPorSegmento = FALSE;
        if (isFuncaoBuscaTotalCadastroPorSegmento(configs)) {
            isFuncaoTotalCadastroPorSegmento = isFuncaoBuscaTotalCadastroPorSegmento(configs);
        }

        return cadastroImobiliarioMemoriaCalculoRepository.loadCadastros(filtro, segmento, exercicio, camposDinamicos, isFuncaoTotalCadastroPorSegmento);
    }


    /**
     * Runs one tributo as a test: its result identifier is replaced by the supplied one and its
     * base-calculation identifier is cleared, before any compilation reads them.
     */
    public List<CadastroCalculoRoot<Long>> testarScript(final ParametroTesteScriptDTO parametroTestScriptDTO) {
        parametroTestScriptDTO.getCalculoTributo().setIdentificadorResultado(parametroTestScriptDTO.getIdentificador());
        parametroTestScriptDTO.getCalculoTributo().setIdentificadorBaseCalculo(null);

        CalculoBuild.buildCalculoDebugMode(parametroTestScriptDTO.getCalculoTributo().getScript(),
                CalculoParser::parseLinhaDebugMode,
                parametroTestScriptDTO.getCalculoTributo().getOrigemDadosCalculo());

        // super.calcular compiles the script again through getFormulaCompilada, which reads the
        // identifiers set above; tracing is forced on and the reference date is today.
        return super.calcular(Collections.singletonList(parametroTestScriptDTO.getCalculoTributo()),
                parametroTestScriptDTO.getCalculoTributo().getExercicio(),
                parametroTestScriptDTO.buildFiltro(),
                parametroTestScriptDTO.getSegmento(),
                TRUE,
                now());
    }
}
