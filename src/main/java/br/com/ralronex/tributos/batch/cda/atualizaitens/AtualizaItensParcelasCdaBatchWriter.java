package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemDetalheService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Recalculates each CDA item at the job's reference date (cancelled parcel value first, then
 * multa, correção and juros), saves the items and their lot detail rows, and invalidates the
 * generated PDF and signature of each document touched, once per document.
 */
@Slf4j
@Component
@StepScope
public class AtualizaItensParcelasCdaBatchWriter implements ItemWriter<DocumentoItemDividaAtiva> {

    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final DocumentoService documentoService;
    private final LoteCdaItemDetalheService loteCdaItemDetalheService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final LocalDate dataReferencia;

    private final Set<Long> documentosInvalidados = new HashSet<>();

    private ListasNecessariasCalculaAcrescimoDTO listasNecessarias;

    public AtualizaItensParcelasCdaBatchWriter(DocumentoItemDividaAtivaService documentoItemDividaAtivaService,
                                               DocumentoService documentoService,
                                               LoteCdaItemDetalheService loteCdaItemDetalheService,
                                               CalculoAcrescimoService calculoAcrescimoService,
                                               @Value("#{jobParameters['dataReferencia']}") String dataReferencia) {
        this.documentoItemDividaAtivaService = documentoItemDividaAtivaService;
        this.documentoService = documentoService;
        this.loteCdaItemDetalheService = loteCdaItemDetalheService;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.dataReferencia = AtualizaItensParcelasCdaPreProcessTasklet.dataReferencia(dataReferencia);
    }

    @Override
    public void write(List<? extends DocumentoItemDividaAtiva> items) {
        // The lists the charge calculation needs are built once per step, on the first chunk.
        if (Objects.isNull(listasNecessarias)) {
            listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        }

        List<DocumentoItemDividaAtiva> atualizados = new ArrayList<>();
        List<LoteCdaItemDetalhe> detalhes = new ArrayList<>();
        for (DocumentoItemDividaAtiva lido : items) {
            // The reader loaded the items before the step's transactions; each one is loaded
            // again here so its document and relations are read in the chunk's transaction.
            DocumentoItemDividaAtiva item = documentoItemDividaAtivaService.findById(lido.getId())
                    .orElseThrow(() -> new EloValidationException(String.format(
                            "Item %d da CDA %d/%d não encontrado.", lido.getId().getSequenciaItem(),
                            lido.getId().getDocumento(), lido.getId().getExercicio())));
            AtualizaItensParcelasDTO dto = AtualizaItensParcelasDTO.from(item.getDocumento(), dataReferencia);
            LoteCdaItemDetalhe detalhe = documentoItemDividaAtivaService.atualizaItem(dto, item, listasNecessarias);
            if (Objects.nonNull(detalhe)) {
                detalhes.add(detalhe);
            }
            atualizados.add(item);
        }

        documentoItemDividaAtivaService.saveAll(atualizados);
        loteCdaItemDetalheService.saveAll(detalhes);

        List<Long> invalidadosNoChunk = new ArrayList<>();
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    if (status != TransactionSynchronization.STATUS_COMMITTED) {
                        documentosInvalidados.removeAll(invalidadosNoChunk);
                    }
                }
            });
        }
        for (DocumentoItemDividaAtiva item : atualizados) {
            Documento documento = item.getDocumento();
            if (documentosInvalidados.add(documento.getId())) {
                invalidadosNoChunk.add(documento.getId());
                documentoService.invalidarDocumentoGerado(documento);
            }
        }
        log.debug("Atualização de itens/parcelas CDA - {} itens atualizados", atualizados.size());
    }
}
