/*
 * Contract for a bank's Pix integration: QR code generation, identified by bank code, with
 * optional payment lookups by end-to-end id, txid, nosso número or a combination, and optional
 * hooks around generation. Every lookup except the four-argument getPagamento throws
 * NotImplementedException unless the implementation overrides it. The default after-hook copies
 * the QR text and txid from the response onto the boleto, so overriding it without calling it
 * loses that copy.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;

public interface IntegracaoPix {

    IntegracaoPixResponseDTO generateQrCodePix(Bloqueto boleto);

    default ConsultaPixResponseDTO getPagamentoByE2E(String endToendIdentification) {
        throw new NotImplementedException();
    }

    default ConsultaPixResponseDTO getPagamentoByTxid(String txid, String numeroConvenio) {
        throw new NotImplementedException();
    }

    default ConsultaPixResponseDTO getPagamentoByNossoNumero(String nossoNumero, String numeroConvenio) {
        throw new NotImplementedException();
    }

    /**
     * Either optional id may be empty; how they are combined is left to the implementation.
     */
    default ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToendIdentification, Convenio convenio) {
        throw new NotImplementedException();
    }

    /**
     * Drops nossoNumero and falls back to the three-argument form, so an implementation that only
     * overrides that form serves both signatures.
     */
    default ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToendIdentification, Optional<String> nossoNumero, Convenio convenio) {
        return getPagamento(txid, endToendIdentification, convenio);
    }

    Long getCodigoBanco();

    default void beforeGenerateQrCodePix(Bloqueto boleto) {

    }

    /**
     * Copies only when QR text is present; a response without text leaves the boleto's previous
     * textoQrCode and txidPix untouched, even if it carries a txid.
     */
    default void afterGenerateQrCodePix(Bloqueto boleto, IntegracaoPixResponseDTO response) {
        if (Objects.nonNull(response.getTextoQrCode())) {
            boleto.setTextoQrCode(response.getTextoQrCode());
            boleto.setTxidPix(response.getTxid());
        }
    }

    /**
     * Declares the Spring Batch launch exceptions so implementations can start a job to apply the
     * Itaú barcode and QR data; the default just throws NotImplementedException.
     */
    default IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        throw new NotImplementedException();
    }
}
