/*
 * Turns one parsed return line into an update of the stored remessa item it was paired with. The
 * item is loaded by id, and the line's registry office code, protocol, dates, occurrence,
 * irregularity codes and cost values are copied onto it. Codes that refer to other tables are
 * resolved to entities through their repositories. Blank, zero or unreadable values become null
 * instead of failing the item. Lines with no item id, such as the header line, are dropped here.
 */
package br.com.ralronex.tributos.batch.protesto.importacaoretornoremessa;

import br.com.ralronex.tributos.domain.protesto.CartorioProtesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaIrregular;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaOcorrencia;
import br.com.ralronex.tributos.dto.RetornoRemessaItemDTO;
import br.com.ralronex.tributos.repository.CartorioProtestoRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaIrregularRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaOcorrenciaRepository;
import br.com.ralronex.tributos.util.FileUtils;

import java.util.function.LongFunction;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class ImportacaoRetornoRemessaBatchProcessor implements ItemProcessor<RetornoRemessaItemDTO, ProtestoRemessaItem> {

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    private final CartorioProtestoRepository cartorioProtestoRepository;

    private final ProtestoRemessaOcorrenciaRepository protestoRemessaOcorrenciaRepository;

    private final ProtestoRemessaIrregularRepository protestoRemessaIrregularRepository;

    @Override
    public ProtestoRemessaItem process(RetornoRemessaItemDTO retornoRemessaItemDTO) throws Exception {
        // The reader builds the header line's DTO without an id. Returning null makes Spring Batch
        // filter it, so it never reaches the writer.
        if (retornoRemessaItemDTO.getIdProtestoRemessaItem() == null) {
            return null;
        }
        // The loaded entity is changed in place and returned, and the writer then saves it.
        ProtestoRemessaItem protestoRemessaItem = protestoRemessaItemRepository.findOne(retornoRemessaItemDTO.getIdProtestoRemessaItem());

        protestoRemessaItem.setCartorio(getCartorioProtesto(retornoRemessaItemDTO.getCodigoCartorio()));
        protestoRemessaItem.setProtocolo(FileUtils.tryParseLongOrNull(retornoRemessaItemDTO.getNumeroProtocoloCartorio()));
        // Dates come as day, month and four-digit year with no separators. Text that does not
        // parse yields null.
        protestoRemessaItem.setDataProtocolo(FileUtils.tryParseLocalDateOrNull(retornoRemessaItemDTO.getDataProtocolo(), "ddMMyyyy"));
        protestoRemessaItem.setOcorrencia(getOcorrencia(retornoRemessaItemDTO.getTipoOcorrencia()));
        protestoRemessaItem.setDataOcorrencia(FileUtils.tryParseLocalDateOrNull(retornoRemessaItemDTO.getDataOcorrencia(), "ddMMyyyy"));
        protestoRemessaItem.setIrregularidade0(getIrregularidade(retornoRemessaItemDTO.getCodigoIrregularidade(), "irregularidade0"));
        protestoRemessaItem.setIrregularidade1(getIrregularidade(retornoRemessaItemDTO.getIrregularidade1(), "irregularidade1"));
        protestoRemessaItem.setIrregularidade2(getIrregularidade(retornoRemessaItemDTO.getIrregularidade2(), "irregularidade2"));
        protestoRemessaItem.setIrregularidade3(getIrregularidade(retornoRemessaItemDTO.getIrregularidade3(), "irregularidade3"));
        protestoRemessaItem.setIrregularidade4(getIrregularidade(retornoRemessaItemDTO.getIrregularidade4(), "irregularidade4"));
        // Cost fields are parsed the same tolerant way, leaving null for text that is not a
        // number.
        protestoRemessaItem.setValorCustasCartorio(FileUtils.tryParseBigDecimalOrNull(retornoRemessaItemDTO.getValorCustasCartorio()));
        protestoRemessaItem.setValorCustasDistribuidor(FileUtils.tryParseBigDecimalOrNull(retornoRemessaItemDTO.getValorCustasDistribuidor()));
        protestoRemessaItem.setValorDemaisDespesas(FileUtils.tryParseBigDecimalOrNull(retornoRemessaItemDTO.getValorDemaisDespesas()));

        return protestoRemessaItem;
    }

    private CartorioProtesto getCartorioProtesto(String codigoCartorioStr) {
        return getEntityById(codigoCartorioStr, cartorioProtestoRepository::findOne, "Cartório");
    }

    private ProtestoRemessaOcorrencia getOcorrencia(String ocorrenciaStr) {
        return getEntityById(ocorrenciaStr, protestoRemessaOcorrenciaRepository::findOne, "Ocorrência");
    }

    /**
     * Irregularity codes are looked up by their text as given, without numeric parsing. Any lookup
     * exception is logged with the field name and turned into null, so one bad code does not fail
     * the chunk.
     */
    private ProtestoRemessaIrregular getIrregularidade(String value, String fieldName) {
        if (FileUtils.isNullOrEmptyOrZero(value)) {
            return null;
        }
        try {
            return protestoRemessaIrregularRepository.findOne(value);
        } catch (Exception e) {
            log.warn("Falha ao buscar a irregularidade com o valor '{}' no campo '{}'.", value, fieldName);
            return null;
        }
    }

    /**
     * Shared lookup for numeric keys: it skips values that FileUtils.isNullOrEmptyOrZero flags,
     * parses the rest as long and calls the given repository method. Only a parse failure is
     * caught. For example, "0A" logs a warning and gives null, while an exception thrown by the
     * repository still propagates.
     */
    private <T> T getEntityById(String value, LongFunction<T> repositoryMethod, String entityName) {
        if (FileUtils.isNullOrEmptyOrZero(value)) {
            return null;
        }

        try {
            long id = Long.parseLong(value);
            return repositoryMethod.apply(id);
        } catch (NumberFormatException e) {
            log.warn("Falha ao converter o valor '{}' para Long ao buscar entidade '{}'.", value, entityName);
            return null;
        }
    }
}
