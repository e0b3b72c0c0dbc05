/*
 * Runs evaluation scripts (CalculoAvaliacao) against imobiliário cadastros, which are loaded
 * through a repository, using the pipeline inherited from CalculoExecucaoBaseService. testarScript
 * first compiles each script line in debug mode, so a bad line fails before any data is loaded. It
 * then calculates with a filter built from the test parameters. calcularSegmentoComAreaAlterada
 * calculates one cadastro and segment. It hands the base calculation an operator that checks the
 * loaded roots and overwrites the segment's built area with the value given.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDinamicoScriptDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.repository.CadastroImobiliarioCalculoRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.OrigemDadosCalculo;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CalculoAvaliacaoExecucaoService extends CalculoExecucaoBaseService<CalculoAvaliacao, Long> {

    private final CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository;

    public CalculoAvaliacaoExecucaoService(ConversionService conversionService, TabelaValorService tabelaValorService,
                                           CadastroImobiliarioCalculoRepository cadastroImobiliarioCalculoRepository) {
        super(conversionService, tabelaValorService);
        this.cadastroImobiliarioCalculoRepository = cadastroImobiliarioCalculoRepository;
    }

    public List<CadastroCalculoRoot<Long>> testarScript(final ParametroTesteScriptDTO parametroTestScriptDTO) {
        // These setters change the CalculoAvaliacao held by the DTO, which is the same object
        // calculated below. Its result identifier becomes the one chosen for the test, and its
        // base identifier is cleared.
        parametroTestScriptDTO.getCalculoAvaliacao().setIdentificadorResultado(parametroTestScriptDTO.getIdentificador());
        parametroTestScriptDTO.getCalculoAvaliacao().setIdentificadorBaseCalculo(null);
        parametroTestScriptDTO.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        // Each line is compiled on its own. The compiled result is discarded; only a
        // CalculoException naming the failing line matters here.
        CalculoBuild.buildCalculoDebugMode(parametroTestScriptDTO.getCalculoAvaliacao().getScript(),
                CalculoParser::parseLinhaDebugMode, OrigemDadosCalculo.IMOBILIARIO);
        // The single evaluation runs for its own exercício, with today as the reference date and
        // the flag set to TRUE.
        return calcular(Collections.singletonList(parametroTestScriptDTO.getCalculoAvaliacao()),
                parametroTestScriptDTO.getCalculoAvaliacao().getExercicio(), parametroTestScriptDTO.buildFiltro(),
                parametroTestScriptDTO.getSegmento(), Boolean.TRUE, LocalDate.now());
    }

    public CadastroCalculoRoot<Long> calcularSegmentoComAreaAlterada(CalculoAvaliacao avaliacao, ImobiliarioSegmentoParams params) {
        // Both parameters are formatted with %d, so their getters must return integral types. For
        // example, tipo 1 and cadastro 250 give "cadastrogeral.tipocadastro = 1 and
        // cadastrogeral.cadastrogeral = 250".
        String filtro = String.format("cadastrogeral.tipocadastro = %d and cadastrogeral.cadastrogeral = %d", params.getTipoCadastro(), params.getCadastroGeral());
        // The sequência is narrowed through intValue before it becomes the Long segment number.
        // The flag is FALSE here, unlike in testarScript.
        List<CadastroCalculoRoot<Long>> result = super.calcular(Collections.singletonList(avaliacao), avaliacao.getExercicio(), filtro,
                Long.valueOf(params.getSequencia().intValue()), Boolean.FALSE, LocalDate.now(), alterarAreaSegmentos(params.getAreaConstruida()));
        // Only the first root is used. An empty result becomes a validation error instead of a
        // null.
        return result.stream().findFirst()
                .orElseThrow(() -> new EloValidationException("Erro ao calcular o valor da avaliação para o segmento"));
    }

    /**
     * The operator checks that at least one root exists and that the first root has exactly one
     * child, which must be an imobiliário cadastro. It then changes that child's segment in place
     * and returns the same list. Any other roots are neither checked nor changed.
     */
    private UnaryOperator<List<CadastroCalculoRoot<Long>>> alterarAreaSegmentos(BigDecimal areaNova) {
        return roots -> {
            if (roots.isEmpty()) {
                throw new EloValidationException("Não foram encontrados segmentos com os dados informados.");
            }
            List<? extends CadastroCalculoDTO<Long>> children = roots.get(0).getChildren();
            if (children.isEmpty()) {
                throw new EloValidationException("Não foram encontrados cadastros com os dados informados.");
            }
            if (children.size() > 1) {
                throw new EloValidationException("Foram encontrados mais de um cadastro com os dados informados.");
            }
            if (!(children.get(0) instanceof CadastroImobiliarioCalculoDTO)) {
                throw new EloValidationException("O cálculo de avaliação só pode ser feito para cadastros imobiliários.");
            }
            CadastroImobiliarioCalculoDTO cadastro = (CadastroImobiliarioCalculoDTO) children.get(0);
            // The BigDecimal is converted to double; for example 120.50 becomes 120.5, and
            // precision beyond what a double holds is lost.
            cadastro.getSegmento().setAreaconstruida(areaNova.doubleValue());
            return roots;
        };
    }

    @Override
    protected List<CadastroCalculoRoot<Long>> loadCadastros(List<CalculoAvaliacao> configs, String filtro, Long segmento, Long exercicio,
                                                            Set<CampoDinamicoScriptDTO> camposDinamicos, LocalDate dataReferencia) {
        // The base hook runs on the configs before the repository query, whose two trailing flags
        // are both FALSE.
        super.beforeLoadCadastros(configs);
        return cadastroImobiliarioCalculoRepository.loadCadastros(filtro, segmento, exercicio, camposDinamicos, Boolean.FALSE, Boolean.FALSE);
    }
}
