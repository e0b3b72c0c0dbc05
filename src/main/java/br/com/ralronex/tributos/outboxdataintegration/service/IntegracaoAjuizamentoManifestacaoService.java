/*
 * Applies the protocol returned for a court filing to every debt installment linked to the fiscal
 * petition. The petition is found by number and exercise, and a missing petition stops the call
 * with EloValidationException. Each installment found by the petition's id then gets the payload's
 * send date as its filing date and the return protocol as its judicial process, and is saved one
 * by one inside the class-level transaction.
 */
package br.com.ralronex.tributos.outboxdataintegration.service;

import welnonia.AjuizamentoManifestacaoFiscalPayload;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.service.DebitoParcelaService;

import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service
@AllArgsConstructor
public class IntegracaoAjuizamentoManifestacaoService {

    private DocumentoRepository documentoRepository;

    private DebitoParcelaService debitoParcelaService;

    public void saveProtocoloRetorno(AjuizamentoManifestacaoFiscalPayload ajuizamentoManifestacaoFiscalPayload) {
        Optional<Documento> peticao = documentoRepository.findPeticaoByNumeroExercicio(ajuizamentoManifestacaoFiscalPayload.getNumeroPeticao(), ajuizamentoManifestacaoFiscalPayload.getExercicioPeticao());

        // A petition found without getId() is treated as missing, because the parcels are looked
        // up by that value.
        if (peticao.isEmpty() || Objects.isNull(peticao.get().getId())) {
            throw new EloValidationException(String.format("Não foi possível encontrar a petição %s/%s para ser ajuizada", ajuizamentoManifestacaoFiscalPayload.getNumeroPeticao(), ajuizamentoManifestacaoFiscalPayload.getExercicioPeticao()));
        }

        // If no installment is linked to the petition, the loop does nothing and the method
        // returns without error.
        for (DebitoParcela debitoParcela : debitoParcelaService.findByIdPeticao(peticao.get().getId())) {
            // The payload's send date, not a separate filing date, becomes the installment's
            // dataAjuizamento.
            debitoParcela.setDataAjuizamento(ajuizamentoManifestacaoFiscalPayload.getDataEnvio());
            debitoParcela.setProcessoJudicial(ajuizamentoManifestacaoFiscalPayload.getProtocoloRetorno());
            // Each installment is saved on its own, with null as the second argument of save.
            debitoParcelaService.save(debitoParcela, null);
        }
    }
}
