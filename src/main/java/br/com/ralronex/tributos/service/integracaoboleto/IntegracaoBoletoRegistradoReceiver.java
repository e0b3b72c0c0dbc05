/*
 * Routes registered-boleto work (registration, bank cancellation, due-date change, nosso número
 * generation and parameter loading) to the IntegracaoBoletoRegistrado implementation chosen by the
 * TipoCodigoBarras of the boleto's convênio. The constructor indexes every injected implementation
 * by that type once. Each public method then resolves the implementation from the boleto's modelo
 * → convênio path, calls it, and for cancellation and due-date change persists the boleto through
 * BloquetoService afterwards. Registration and cancellation also time the bank call with a Guava
 * Stopwatch and log the duration.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.repository.cnab240.ParametroCNAB240Repository;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;

import com.google.common.base.Stopwatch;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j //NOSONAR
@Service  //NOSONAR
public class IntegracaoBoletoRegistradoReceiver {

    /**
     * Lookup table from barcode type to its bank integration; every dispatch below reads it and
     * nothing writes it after construction.
     */
    private Map<TipoCodigoBarras, IntegracaoBoletoRegistrado> services;
    private final BloquetoService bloquetoService;
    private final ParametroGeralService parametroGeralService;
    private final ParametroCNAB240Repository parametroCNAB240Repository;

    public IntegracaoBoletoRegistradoReceiver(List<IntegracaoBoletoRegistrado> services,
                                              BloquetoService bloquetoService, ParametroGeralService parametroGeralService,
                                              ParametroCNAB240Repository parametroCNAB240Repository) {
        // Collectors.toMap throws IllegalStateException on a repeated key, so two implementations
        // reporting the same TipoCodigoBarras make the bean fail to build.
        this.services = services.stream()
                .collect(Collectors.toMap(IntegracaoBoletoRegistrado::getTipoCodigoBarras, Function.identity()));
        this.bloquetoService = bloquetoService;
        this.parametroGeralService = parametroGeralService;
        this.parametroCNAB240Repository = parametroCNAB240Repository;
    }

    /**
     * Convenience entry point that assembles a full request from the boleto alone, then delegates
     * to the DTO overload.
     */
    public CodigoBarrasDTO receiveRequest(Bloqueto boleto) {
        // The CNAB240 parameters are found through the bank of the boleto's convênio; with none
        // stored for that bank the call fails before any integration is touched.
        ParametroCNAB240 paramCNAB240 = parametroCNAB240Repository.findFirstByBanco(boleto.getModeloBloqueto().getConvenio().getBanco())
                .orElseThrow(() -> new IllegalArgumentException(
                        "Parâmetros CNAB240 não encontrados para o banco: " + boleto.getModeloBloqueto().getConvenio().getBanco().getDescricao()));
        BoletoRegistradoRequestDTO request = BoletoRegistradoRequestDTO.builder()
                .boleto(boleto)
                .parametrosCNAB240(paramCNAB240)
                .modeloBoleto(boleto.getModeloBloqueto())
                .cnpjEntidade(paramCNAB240.getEntidade().getCnpj())
                .nomeEntidade(paramCNAB240.getEntidade().getNome())
                .parametrosGerais(new HashMap<>())
                .build();
        return receiveRequest(request);
    }

    /**
     * Dispatches on the convênio of the request's modeloBoleto, not on the boleto's own modelo, so
     * the two must agree for the right bank to be called.
     */
    public CodigoBarrasDTO receiveRequest(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        TipoCodigoBarras tipoCodigoBarras = boletoRegistradoRequestDTO.getModeloBoleto().getConvenio().getTipoCodigoBarras();

        // An unmapped type is rejected before the stopwatch starts, so nothing is logged for it.
        if (!services.containsKey(tipoCodigoBarras)) {
            throw new IllegalArgumentException("Unknown request type: " + tipoCodigoBarras);
        }

        final Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Iniciando a integração de boleto/pix do banco %d para o boleto %d",
                boletoRegistradoRequestDTO.getModeloBoleto().getConvenio().getBanco().getId(), boletoRegistradoRequestDTO.getBoleto().getId()));

        IntegracaoBoletoRegistrado integracaoBoletoRegistrado = services.get(tipoCodigoBarras);

        // Hooks run strictly in order: before, generate, then after with the generated result; an
        // exception in any step skips the later ones and the closing log.
        integracaoBoletoRegistrado.beforeGenerateBoleto(boletoRegistradoRequestDTO.getBoleto());
        final CodigoBarrasDTO codigoBarrasDTO = integracaoBoletoRegistrado.generateBoleto(boletoRegistradoRequestDTO);
        integracaoBoletoRegistrado.afterGenerateBoleto(boletoRegistradoRequestDTO.getBoleto(), codigoBarrasDTO);

        stopwatch.stop();
        // Each figure is the whole elapsed time in its own unit, not a remainder: a 65.2 s run
        // logs 1 m 65 s 65200 ms.
        log.info(String.format("Integração de boleto/pix para o boleto %d finalizada com duração de %d m %d s %d ms", //NOSONAR
                boletoRegistradoRequestDTO.getBoleto().getId(), stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS)));

        return codigoBarrasDTO;
    }

    /**
     * Cancels at the bank only when registroOnline is exactly TRUE; null or FALSE means a
     * local-only cancellation.
     */
    public Bloqueto receiveCancelamento(Bloqueto boleto) {
        // Cancelamento apenas para boletos com registro online
        if (Boolean.TRUE.equals(boleto.getRegistroOnline())) {
            cancelarBoletoNoBanco(boleto);
        } else {
            log.info(String.format("Boleto %d não possui registro online. Cancelamento apenas local.",
                    boleto.getId()));
        }

        // Marcar boleto local como cancelado
        boleto.setCancelado(Boolean.TRUE);
        // Runs after the bank call, so if cancelarBoletoNoBanco throws, the boleto is neither
        // flagged as cancelled nor saved.
        final Bloqueto boletoSalvo = bloquetoService.save(boleto);

        return boletoSalvo;
    }

    /**
     * Returns true only when the integration reports the boleto was already cancelled at the bank;
     * a null result counts as false.
     */
    public boolean cancelarBoletoNoBanco(Bloqueto boleto) {
        TipoCodigoBarras tipoCodigoBarras = boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras();

        if (!services.containsKey(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras())) {
            throw new IllegalArgumentException("Tipo de código de barras com cancelamento não mapeado: " +
                    boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        }

        final Stopwatch stopwatch = Stopwatch.createStarted();
        // The bank description is read null-tolerantly here, but the lookup above has already
        // dereferenced the same modelo and convênio.
        log.info(String.format("Iniciando o cancelamento de boleto/pix do banco %s para o boleto %d",
                Optional.ofNullable(boleto.getModeloBloqueto())
                        .map(ModeloBoleto::getConvenio)
                        .map(Convenio::getBanco)
                        .map(Banco::getDescricao)
                        .orElse(""),
                boleto.getId())); //NOSONAR

        IntegracaoBoletoRegistrado integracaoBoletoRegistrado = services.get(tipoCodigoBarras);

        final ResultadoCancelamentoBoletoDTO resultado = integracaoBoletoRegistrado.cancelarBoleto(boleto);

        stopwatch.stop();
        log.info(String.format("Cancelamento de boleto/pix para o boleto %d finalizado com duração de %d m %d s %d ms", //NOSONAR
                boleto.getId(), stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS)));

        return resultado != null && resultado.isJaCanceladoNoBanco();
    }

    /**
     * Asks the bank first, then copies the new date onto the boleto and saves it, so a failing
     * bank call leaves the stored date unchanged.
     */
    public Bloqueto updateVencimentoBoleto(Bloqueto boleto, LocalDate vencimento) {
        TipoCodigoBarras tipoCodigoBarras = boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras();

        if (!services.containsKey(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras())) {
            throw new IllegalArgumentException("Unknown request type: " +
                    boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());
        }

        // Same date as the current one returns the boleto unchanged, without a bank call, save or
        // log.
        if (boleto.getDataVencimento().equals(vencimento)) {
            return boleto;
        }

        final Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Alterando o vencimento de %s para %s para o boleto %d",
                boleto.getDataVencimento(), vencimento, boleto.getId())); //NOSONAR

        IntegracaoBoletoRegistrado integracaoBoletoRegistrado = services.get(tipoCodigoBarras);

        // The old date is still on the boleto during this call; it is overwritten only after the
        // integration returns.
        integracaoBoletoRegistrado.updateVencimentoBoleto(boleto, vencimento);
        boleto.setDataVencimento(vencimento);

        final Bloqueto boletoAlterado = bloquetoService.save(boleto);

        stopwatch.stop();
        log.info(String.format("Alteração de vencimento para o boleto %d finalizada com duração de %d m %d s %d ms", //NOSONAR
                boletoAlterado.getId(), stopwatch.elapsed(TimeUnit.MINUTES),
                stopwatch.elapsed(TimeUnit.SECONDS), stopwatch.elapsed(TimeUnit.MILLISECONDS)));

        return boletoAlterado;
    }

    /**
     * Reads, for the tributário module, the values of the parameters the chosen integration lists
     * as mandatory.
     */
    public Map<String, String> loadParametrosGerais(TipoCodigoBarras tipoCodigoBarras) {
        final IntegracaoBoletoRegistrado integracaoBoletoRegistrado = services.get(tipoCodigoBarras);
        final List<String> parametrosObrigatorios = integracaoBoletoRegistrado.getParametrosObrigatorios();
        final Map<String, ParametroGeral> parametrosGerais = parametroGeralService.findByModuloAndParametroIn(ModuloEnum.MODULO_TRIBUTARIO.getValue(), parametrosObrigatorios);

        // Reduces each ParametroGeral to its valor, keeping the parameter name as key.
        return parametrosGerais.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getValor()));
    }

    /**
     * Unlike the other dispatchers, an unmapped type here raises CodigoBarrasException instead of
     * IllegalArgumentException.
     */
    public CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
        final IntegracaoBoletoRegistrado integracaoBoletoRegistrado = services.get(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras());

        if (integracaoBoletoRegistrado == null) {
            throw CodigoBarrasException.codigoBarrasNaoImplementado();
        }

        final CodigoBarrasDTO codigoBarrasDTO = integracaoBoletoRegistrado.generateNossoNumero(boleto);

        return codigoBarrasDTO;
    }
}
