/*
 * Turns a TransferenciaDebito domain object into a flat transfer object. fromWithoutDebitos copies
 * only the header fields. from builds on it by adding the two totals, then merging every item's
 * origin parcels and destination parcels into two lists. Both lists are then sorted with the same
 * key chain.
 */
package br.com.ralronex.tributos.dto.transferenciadebito;

import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebito;
import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebitoItem;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TransferenciaDebitoDTO {

    private Long id;
    private String observacao;
    private String fundamentoLegal;
    private Long idArquivo;
    private LocalDate data;
    private String usuario;
    private BigDecimal valorTotalOrigem;
    private BigDecimal valorTotalDestino;
    /**
     * Both lists start empty rather than null, so addDebitos can append directly and
     * fromWithoutDebitos returns empty lists.
     */
    private List<TDDebitoParcelaDTO> debitosParcelasOrigem = new ArrayList<>();
    private List<TDDebitoParcelaDTO> debitosParcelasDestino = new ArrayList<>();


    public static TransferenciaDebitoDTO fromWithoutDebitos(TransferenciaDebito transferenciaDebito) {
        TransferenciaDebitoDTO dto = new TransferenciaDebitoDTO();
        dto.setId(transferenciaDebito.getId());
        dto.setObservacao(transferenciaDebito.getObservacao());
        dto.setFundamentoLegal(transferenciaDebito.getFundamentoLegal());
        dto.setIdArquivo(transferenciaDebito.getIdArquivo());
        dto.setUsuario(transferenciaDebito.getUsuario());
        dto.setData(transferenciaDebito.getData());
        return dto;
    }

    public static TransferenciaDebitoDTO from(TransferenciaDebito transferenciaDebito) {
        // Reuses the header mapping so the two factories always agree on those six fields.
        TransferenciaDebitoDTO dto = fromWithoutDebitos(transferenciaDebito);
                dto.setValorTotalOrigem(transferenciaDebito.getValorTotalOrigem());
        dto.setValorTotalDestino(transferenciaDebito.getValorTotalDestino());

        // Each item adds to both lists, so parcels from all items end up merged together instead
        // of grouped by item.
        transferenciaDebito.getDebitos().forEach(td -> addDebitos(td, dto));

        // Sorting runs only after every item has been merged, which gives one ordering across all
        // items.
        dto.getDebitosParcelasOrigem().sort(comparator());
        dto.getDebitosParcelasDestino().sort(comparator());

        return dto;
    }

    /**
     * Origin parcels come straight from the item, while destination parcels come through the
     * item's single destination debt.
     */
    private static void addDebitos(TransferenciaDebitoItem transferencia, TransferenciaDebitoDTO dto) {
        transferencia.getParcelasDebitoOrigem().stream()
                .map(TDDebitoParcelaDTO::from)
                .forEach(dp -> dto.getDebitosParcelasOrigem().add(dp));
        transferencia.getDebitoDestino().getParcelas().stream()
                .map(TDDebitoParcelaDTO::from)
                .forEach(dp -> dto.getDebitosParcelasDestino().add(dp));
    }

    /**
     * Compares by exercicio, then tipoCadastro, cadastroGeral, divida, subDivida and parcela. For
     * example, two parcels with equal exercicio are ordered by tipoCadastro. Each key uses natural
     * order, so a null key makes the sort throw NullPointerException.
     */
    private static Comparator<TDDebitoParcelaDTO> comparator() {
        return Comparator.comparing(TDDebitoParcelaDTO::getExercicio)
                .thenComparing(TDDebitoParcelaDTO::getTipoCadastro)
                .thenComparing(TDDebitoParcelaDTO::getCadastroGeral)
                .thenComparing(TDDebitoParcelaDTO::getDivida)
                .thenComparing(TDDebitoParcelaDTO::getSubDivida)
                .thenComparing(TDDebitoParcelaDTO::getParcela);
    }
}
