/*
 * Dispatches Pix operations on boletos to an IntegracaoPix implementation chosen by bank id. The
 * constructor indexes the injected implementations by getCodigoBanco, and getService looks them up
 * by a Banco id, so an implementation's code must equal its bank's id. QR code generation runs in
 * a new transaction and calls the implementation's before, generate and after hooks in that order,
 * timing the whole run. Payment lookups and bar code updates go through the same lookup without
 * the hooks.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class IntegracaoPixReceiver {

    /**
     * Keyed by bank code; filled once in the constructor and only read afterwards.
     */
    private Map<Long, IntegracaoPix> services;
    
    public IntegracaoPixReceiver(List<IntegracaoPix> services) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so two implementations
        // reporting the same bank code make construction fail.
        this.services = services.stream()
            .collect(Collectors.toMap(IntegracaoPix::getCodigoBanco, Function.identity()));
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so the QR code work commits or rolls back on
     * its own.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Bloqueto gerarQrCodePix(Bloqueto boleto) {
        Validate.notNull(boleto);
        // A boleto that already has QR text is returned unchanged, with no bank call and no
        // Pix-enabled check.
        if (StringUtils.isNotEmpty(boleto.getTextoQrCode())) {
            return boleto;
        }
        
        // The lookup happens before the Pix flag is checked, so an unknown bank yields
        // IllegalArgumentException even when Pix is disabled.
        IntegracaoPix service = getService(boleto.getModeloBloqueto().getConvenio().getBanco().getId());
        log.debug("Recuperou a service para fazer a geração do qrcode do boleto {}", boleto.getId());
        // Only an explicit FALSE blocks; a null utilizaPix proceeds. This differs from
        // getPagamentoPix, which treats null as disabled.
        if (Boolean.FALSE.equals(boleto.getModeloBloqueto().getConvenio().getUtilizaPix())) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format("Integração PIX desabilitada para o convênio %s.",
                            boleto.getModeloBloqueto().getConvenio().getDescricao()));
        }

        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Iniciando a integração de pix do banco %s para o boleto %d",
            Optional.ofNullable(boleto.getModeloBloqueto()).map(ModeloBoleto::getConvenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse(""),
            boleto.getId()));

        service.beforeGenerateQrCodePix(boleto);

        IntegracaoPixResponseDTO response = service.generateQrCodePix(boleto);

        // The same boleto instance is returned, so whatever the hooks set on it, using the
        // response here, is what the caller receives.
        service.afterGenerateQrCodePix(boleto, response);

        stopwatch.stop();
        // Each elapsed value is a total in its own unit, not a remainder: a 1.5 s run logs 0 m 1 s
        // 1500 ms.
        log.info(String.format("Integração de pix para o boleto %d finalizada com duração de %d m %d s %d ms",
            boleto.getId(),
            stopwatch.elapsed(TimeUnit.MINUTES),
            stopwatch.elapsed(TimeUnit.SECONDS),
            stopwatch.elapsed(TimeUnit.MILLISECONDS)));

        return boleto;
    }
    
    public ConsultaPixResponseDTO getPagamentoPix(Optional<String> txid, Optional<String> endToendIdentification, Optional<String> nossoNumero, Convenio convenio) {

        Validate.notNull(convenio);
        
        IntegracaoPix service = getService(convenio.getBanco().getId());
        
        // Blocks only when neither utilizaPix nor boletoHibridoComPix is TRUE; null counts as off
        // for both.
        if (!Boolean.TRUE.equals(convenio.getUtilizaPix()) && !Boolean.TRUE.equals(convenio.getBoletoHibridoComPix())) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format("Integração PIX desabilitada para o convênio %s.",
                            convenio.getDescricao()));
        }
        
        Stopwatch stopwatch = Stopwatch.createStarted();
        log.info(String.format("Iniciando a consulta de pagamentos de pix do banco %s",
            Optional.ofNullable(convenio).map(Convenio::getBanco).map(Banco::getDescricao).orElse("")));
        
        // All three optional identifiers reach the implementation unchanged; it chooses which of
        // them to use.
        ConsultaPixResponseDTO pagamento = service.getPagamento(txid, endToendIdentification, nossoNumero, convenio);
        
        stopwatch.stop();
        log.info(String.format("Integração de consulta de pagamentos de pix para o banco %d finalizada com duração de %d m %d s %d ms",
            convenio.getBanco().getId(),
            stopwatch.elapsed(TimeUnit.MINUTES),
            stopwatch.elapsed(TimeUnit.SECONDS),
            stopwatch.elapsed(TimeUnit.MILLISECONDS)));
        
        return pagamento;
    }

    public IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // The bank id comes straight from the DTO, not from a Convenio.
        IntegracaoPix service = getService(boleto.getIdBanco());
        return service.updateCodigoBarrasBoleto(boleto);
    }

    private IntegracaoPix getService(Long banco) {
        // An unmapped bank id fails with IllegalArgumentException carrying the id, rather than a
        // null service.
        if (!services.containsKey(banco)) {
            throw new IllegalArgumentException("Unknown request type: " + banco);
        }
        return services.get(banco);
    }
}
