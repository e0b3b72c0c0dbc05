/*
 * Handles the items of a CIB lot. Single items are revalidated against the property eligibility
 * validator. The service also lists the items that can go into an outgoing file, and applies the
 * results of an imported response. The import step matches results to items by property
 * registration number, marks each one sent or failed with a shared timestamp, and saves all of
 * them in one batch. It returns counts plus the registrations it could not match.
 */
package br.com.ralronex.tributos.service.lotecib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.dto.lotecib.ImportacaoRespostaLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ItensLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ResultadoItemRespostaCibDTO;
import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;
import br.com.ralronex.tributos.repository.lotecib.LoteCibItemRepository;
import br.com.ralronex.tributos.service.integracaocib.CadurbElegibilidadeValidator;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LoteCibItemService extends CrudService<LoteCibItem, Long> {

    /**
     * StringUtils.abbreviate cuts longer messages so that the result, including its trailing
     * "...", fits in this length.
     */
    private static final int TAMANHO_MAX_MENSAGEM_ERRO = 255;

    private final LoteCibItemRepository loteCibItemRepository;

    private final CadurbElegibilidadeValidator cadurbElegibilidadeValidator;

    /**
     * The item becomes APTO only when the validator returns no reasons, and otherwise PENDENTE.
     * The stored reasons are replaced by the new list.
     */
    public ItensLoteCibDTO revalidar(Long idItem) {
        LoteCibItem item = loteCibItemRepository.findById(idItem)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Item do lote CIB '%d' não encontrado", idItem)));

        List<MotivoPendenciaCib> motivos = cadurbElegibilidadeValidator.validar(item.getCadastroImobiliario());

        item.setSituacao(motivos.isEmpty() ? SituacaoItemLoteCib.APTO : SituacaoItemLoteCib.PENDENTE);
        item.setMotivos(motivos);

        return ItensLoteCibDTO.from(loteCibItemRepository.save(item));
    }

    /**
     * Failed items are included along with eligible ones, so a resend file also carries the items
     * rejected last time.
     */
    public List<LoteCibItem> findAptosOuComErro(Long idLote) {
        return loteCibItemRepository.findByLoteIdAndSituacaoIn(idLote,
                List.of(SituacaoItemLoteCib.APTO, SituacaoItemLoteCib.ERRO_ENVIO));
    }

    public ImportacaoRespostaLoteCibDTO aplicarResultadoImportacao(Long idLote,
                                                                   List<ResultadoItemRespostaCibDTO> resultados) {
        // The key is the item's registration number converted to text, which has to match the
        // registration sent back in the response. Collectors.toMap throws IllegalStateException if
        // two items in the lot share a registration.
        Map<String, LoteCibItem> itensPorInscricao = findAptosOuComErro(idLote).stream()
                .collect(Collectors.toMap(
                        item -> String.valueOf(item.getCadastroImobiliario().getCadastroGeral()),
                        Function.identity())
                );

        // All items updated in one import get the same send timestamp.
        LocalDateTime agora = LocalDateTime.now();
        List<String> inscricoesNaoEncontradas = new ArrayList<>();
        List<LoteCibItem> itensAtualizados = new ArrayList<>();
        int totalEfetivados = 0;
        int totalComErro = 0;

        for (ResultadoItemRespostaCibDTO resultado : resultados) {
            LoteCibItem item = itensPorInscricao.get(resultado.getInscricaoImobiliaria());
            // Results whose registration is not among the lot's APTO or ERRO_ENVIO items are
            // recorded and skipped, so they do not abort the import.
            if (item == null) {
                inscricoesNaoEncontradas.add(resultado.getInscricaoImobiliaria());
                continue;
            }

            // A null flag counts as a failure.
            boolean efetivado = Boolean.TRUE.equals(resultado.getEfetivado());
            item.setSituacao(efetivado ? SituacaoItemLoteCib.ENVIADO : SituacaoItemLoteCib.ERRO_ENVIO);
            // On success the earlier error message is cleared.
            item.setMensagemErroEnvio(efetivado ? null : StringUtils.abbreviate(descreverFalhas(resultado), TAMANHO_MAX_MENSAGEM_ERRO));
            item.setDataEnvio(agora);
            itensAtualizados.add(item);

            if (efetivado) {
                totalEfetivados++;
            } else {
                totalComErro++;
            }
        }

        // Only matched items are written. Unmatched results change nothing in storage.
        loteCibItemRepository.saveAll(itensAtualizados);

        // Example: 5 results, 1 unknown, 3 effective and 1 failed give 4 processed, 3 effective
        // and 1 with error. The processed count always equals the sum of the other two.
        return ImportacaoRespostaLoteCibDTO.builder()
                .totalProcessados(itensAtualizados.size())
                .totalEfetivados(totalEfetivados)
                .totalComErro(totalComErro)
                .inscricoesNaoEncontradas(inscricoesNaoEncontradas)
                .build();
    }

    /**
     * Without any failure details a generic message is used. Otherwise each failure becomes "code
     * (campos: fields)", joined with "; ".
     */
    private String descreverFalhas(ResultadoItemRespostaCibDTO resultado) {
        if (resultado.getFalhas() == null || resultado.getFalhas().isEmpty()) {
            return "Falha ao efetivar o envio ao CIB.";
        }
        return resultado.getFalhas().stream()
                .map(falha -> String.format("%s (campos: %s)", falha.getCodigoFalha(), falha.getCamposFalha()))
                .collect(Collectors.joining("; "));
    }

}
