/*
 * Builds ITBI fee tributes to append to a manual debit. It loads the ImobiliarioItbi by id and its
 * ParametroItbi, and requires the parameter's divida to equal the debit's. When the parameter uses
 * a calculation formula, it runs the tribute calculation for the debit's registration and fails on
 * any reported inconsistency. It then converts each calculated result into a
 * DebitoManualTributoDTO and drops tributes already present on the debit. Without the formula it
 * returns an empty list. Missing records surface as NOT_FOUND exceptions and a divida mismatch as
 * CONFLICT.
 */
package br.com.ralronex.tributos.service.ws.oxy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.ImobiliarioItbiService;
import br.com.ralronex.tributos.service.exception.ImobiliarioItbiException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class OxyAiseTaxaItbiService {

    private final ImobiliarioItbiService imobiliarioItbiService;
    private final CalculoTributoService calculoTributoService;
    private final DividaService dividaService;
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;
    private final ContextService contextService;

    /**
     * The steps must run in this order: resolve the parameter, check the divida, then calculate
     * only if the formula flag is set.
     */
    public List<DebitoManualTributoDTO> geraReceitaDasTaxas(DebitoManualDTO debitoRequest, Long idImobiliarioItbi) {
        ParametroItbi parametroItbi = findParametroItbiRequired(idImobiliarioItbi);

        lancaErroSeDividaDiferente(debitoRequest, parametroItbi);

        return parametroItbi.getUtilizaFormulaCalculo() ? criaReceitas(debitoRequest, parametroItbi) : Collections.emptyList();
    }

    /**
     * The pipeline runs calculate, reject inconsistencies, convert results, then remove tributes
     * already on the debit. No conversion happens if any calculation root reports a problem.
     */
    private List<DebitoManualTributoDTO> criaReceitas(DebitoManualDTO debitoRequest, ParametroItbi parametroItbi) {
        List<CadastroCalculoRoot<Long>> calculoRoots = calcula(debitoRequest, parametroItbi);

        lancaErroSeTiverInconsistencias(calculoRoots);

        List<DebitoManualTributoDTO> tributosGerados = geraReceitas(calculoRoots);

        return filtraTributosQueTemNoDebito(debitoRequest, tributosGerados);
    }

    /**
     * The guide is looked up under the context's main entity and the debit's exercise. The filter
     * limits the calculation to the debit's own registration. For example, tipo value 2 and
     * registration 150 give "cadastrogeral.tipocadastro = 2 and cadastrogeral.cadastrogeral =
     * 150". The debit's launch date is passed as the reference date.
     */
    private List<CadastroCalculoRoot<Long>> calcula(DebitoManualDTO debito, ParametroItbi parametroItbi) {
        Divida divida = findDividaRequired(debito, parametroItbi);

        List<CalculoTributo> calculoTributos = findCalculoTributosByDividaAndExercicio(debito, divida);

        Long exercicio = debito.getExercicio();
        LocalDate referencia = debito.getDataLancamento();
        String filtro = String.format("cadastrogeral.tipocadastro = %s and cadastrogeral.cadastrogeral = %s",
                debito.getTipoCadastro().getValue(), debito.getCadastroGeral());

        return calculoTributoExecucaoService.calcular(calculoTributos, exercicio, filtro, false, referencia);
    }

    /**
     * The first root with any inconsistency aborts the whole generation. Its messages are joined
     * as "tributo:message" pairs separated by commas, for example "X:msg1,Y:msg2".
     */
    private void lancaErroSeTiverInconsistencias(List<CadastroCalculoRoot<Long>> calculoRoots) {
        for (CadastroCalculoRoot<Long> root : calculoRoots) {
            List<InconsistenciaCalculoDTO> inconsistencias = root.getInconsistencias();
            if (!inconsistencias.isEmpty()) {
                String messagesInconsistencias = inconsistencias.stream()
                        .map(inconsistencia -> String.format("%s:%s", inconsistencia.getTributo(), inconsistencia.getMessage()))
                        .collect(Collectors.joining(","));

                throw new EloValidationException(String.format(
                        "Erro ao realizar o c\u00e1lculo da taxa de ITBI [ CadastroCalculoRoot = id: %s - tipoCadastro: %s - cadastroGeral: %s ]. Inconsist\u00eancias: %s",
                        root.getId(), root.getTipoCadastro(), root.getCadastroGeral(), messagesInconsistencias));
            }
        }
    }

    private List<DebitoManualTributoDTO> geraReceitas(List<CadastroCalculoRoot<Long>> calculoRoots) {
        return calculoRoots
                .stream()
                .flatMap(root -> geraReceita(root).stream())
                .collect(Collectors.toList());
    }

    /**
     * One tribute is produced per entry of the root's result map, with only code, value, discount
     * and base set. Each amount passes through doubleValue before BigDecimal.valueOf, so it
     * carries at most double precision. For example, 10.1 becomes BigDecimal 10.1.
     */
    private List<DebitoManualTributoDTO> geraReceita(CadastroCalculoRoot<Long> root) {
        List<DebitoManualTributoDTO> tributos = new ArrayList<>();

        root.getResultado().forEach((calculoTributo, resultadoDTO) -> {
            DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
            tributo.setTributo(calculoTributo.getTributo().getTributo());
            tributo.setValorTributo(BigDecimal.valueOf(resultadoDTO.getValor().doubleValue()));
            tributo.setValorDesconto(BigDecimal.valueOf(resultadoDTO.getValorRenuncia().doubleValue()));
            tributo.setValorBaseCalculo(BigDecimal.valueOf(resultadoDTO.getValorBase().doubleValue()));
            tributos.add(tributo);
        });

        return tributos;
    }

    /**
     * Generated tributes whose code already appears on the debit are removed. For example, debit
     * codes ["ITBI"] and generated ["ITBI","TX"] leave only "TX". distinct then relies on
     * DebitoManualTributoDTO equality.
     */
    private List<DebitoManualTributoDTO> filtraTributosQueTemNoDebito(DebitoManualDTO debitoManual, List<DebitoManualTributoDTO> tributosGerados) {
        List<String> tributosInclusoNoDebitoSigla = debitoManual.getTributos()
                .stream()
                .map(DebitoManualTributoDTO::getTributo)
                .collect(Collectors.toList());

        return tributosGerados
                .stream()
                .filter(tributo -> !tributosInclusoNoDebitoSigla.contains(tributo.getTributo()))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Both values go into the CONFLICT message so the caller can see which guide each side points
     * to.
     */
    private void lancaErroSeDividaDiferente(DebitoManualDTO debitoManual, ParametroItbi parametroItbi) {
        if (!debitoManual.getDivida().equals(parametroItbi.getDivida())) {
            throw new RestException(HttpStatus.CONFLICT, String.format(
                    "Divida do Debito diferente do Par\u00e2metro de ITBI. D\u00edvida do d\u00e9bito:  %s, Divida do Par\u00e2metro: %s",
                    debitoManual.getDivida(),
                    parametroItbi.getDivida()
            ));
        }
    }

    private List<CalculoTributo> findCalculoTributosByDividaAndExercicio(DebitoManualDTO debitoRequest, Divida divida) {
        return calculoTributoService.findByDividasAndExercicio(Collections.singletonList(divida), debitoRequest.getExercicio());
    }

    /**
     * An existing ImobiliarioItbi without a linked parameter is reported as NOT_FOUND, the same
     * status as a missing ImobiliarioItbi.
     */
    private ParametroItbi findParametroItbiRequired(Long idImobiliarioItbi) {
        ImobiliarioItbi imobiliarioItbi = findImobiliarioItbiRequired(idImobiliarioItbi);

        ParametroItbi parametroItbi = imobiliarioItbi.getParametroItbi();

        if (parametroItbi == null) {
            throw new RestException(HttpStatus.NOT_FOUND, String.format("N\u00e3o foi encontrado ParametroItbi vinculado ao ImobiliarioITBI com o id %s. N\u00e3o ser\u00e1 poss\u00edvel prosseguir", idImobiliarioItbi));
        }

        return parametroItbi;
    }

    /**
     * A missing record raises ImobiliarioItbiException rather than RestException, with status
     * NOT_FOUND.
     */
    private ImobiliarioItbi findImobiliarioItbiRequired(Long id) {
        ImobiliarioItbi imobiliarioItbi = imobiliarioItbiService.findOne(id);
        if (imobiliarioItbi == null) {
            throw new ImobiliarioItbiException(HttpStatus.NOT_FOUND, String.format("N\u00e3o foi encontrado ImobiliarioItbi com o id %s. N\u00e3o ser\u00e1 poss\u00edvel prosseguir", id));
        }

        return imobiliarioItbi;
    }

    /**
     * The entity comes from the context, not from the debit. The guide number comes from the ITBI
     * parameter, which was already checked to equal the debit's. The error message lists parameter
     * id, entity, exercise and guide.
     */
    private Divida findDividaRequired(DebitoManualDTO debitoRequest, ParametroItbi parametroItbi) {
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = debitoRequest.getExercicio();
        Long divida = parametroItbi.getDivida();
        Long idParametro = parametroItbi.getId();

        return dividaService.findByEntidadeAndExercicioAndDivida(entidade, debitoRequest.getExercicio(), parametroItbi.getDivida())
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format(
                        "N\u00e3o foi encontrado d\u00edvida parametrizada no parametro do itbi [id: %s], divida [entidade: %d, exercicio: %d e guiarecolhimento: %d]",
                        idParametro, entidade, exercicio, divida
                )));
    }
}
