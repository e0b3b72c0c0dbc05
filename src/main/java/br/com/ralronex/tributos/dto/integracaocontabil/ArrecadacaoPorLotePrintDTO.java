/*
 * Turns a batch DTO into a print row through the static from method. It joins identifiers and
 * descriptions into display text, copies the raw amounts and sums them into a payments total. It
 * also replaces the enum batch type with its description. The captioned fields are the ones
 * labelled for display, while the uncaptioned amount fields hold the components of that total.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ArrecadacaoPorLotePrintDTO {

    @Caption("Data")
    private LocalDate dataMovimento;
    @Caption("Lote/Ano")
    private String lote;
    @Caption("Conta Bancária")
    private String contaBancaria;
    @Caption("Convênio")
    private String convenio;
    @Caption("Valor do Arquivo Retorno")
    private BigDecimal valorArquivo = BigDecimal.ZERO;
    /**
     * These components are copied from the source DTO and feed the valorPagamentos sum in from.
     */
    private BigDecimal valorPagamento = BigDecimal.ZERO;
    private BigDecimal valorCredito = BigDecimal.ZERO;
    private BigDecimal valorEstornado = BigDecimal.ZERO;
    private BigDecimal valorReabilitado = BigDecimal.ZERO;
    @Caption("Valor Pagamentos")
    private BigDecimal valorPagamentos = BigDecimal.ZERO;

    private String tipoLote;

    /**
     * A null source yields null, not an empty row; the lambda parameter is unused because the
     * captured argument is the same object.
     */
    public static ArrecadacaoPorLotePrintDTO from(ArrecadacaoPorLoteDTO arrecadacaoPorLoteDTO) {
        return Optional.ofNullable(arrecadacaoPorLoteDTO)
                       .map(lote -> {
                           ArrecadacaoPorLotePrintDTO lotePrintDTO = new ArrecadacaoPorLotePrintDTO();

                           lotePrintDTO.setDataMovimento(arrecadacaoPorLoteDTO.getDataMovimento());
                           // String.valueOf turns a null number or description into the text
                           // "null" rather than failing.
                           lotePrintDTO.setContaBancaria(String.valueOf(arrecadacaoPorLoteDTO.getContaBancaria())
                                   .concat(" - ")
                                   .concat(String.valueOf(arrecadacaoPorLoteDTO.getDescricaoConta())));
                           // Batch 7 in exercise 3 becomes "7/3".
                           lotePrintDTO.setLote(String.valueOf(arrecadacaoPorLoteDTO.getLote()).concat("/").concat(String.valueOf(arrecadacaoPorLoteDTO.getExercicio())));
                           lotePrintDTO.setConvenio(String.valueOf(arrecadacaoPorLoteDTO.getConvenio())
                                   .concat(" - ")
                                   .concat(String.valueOf(arrecadacaoPorLoteDTO.getDescricaoConvenio())));

                           // Copied amounts overwrite the ZERO defaults, so a null source amount
                           // stays null here.
                           lotePrintDTO.setValorArquivo(arrecadacaoPorLoteDTO.getValorArquivo());
                           lotePrintDTO.setValorPagamento(arrecadacaoPorLoteDTO.getValorPagamento());
                           lotePrintDTO.setValorCredito(arrecadacaoPorLoteDTO.getValorCredito());
                           lotePrintDTO.setValorEstornado(arrecadacaoPorLoteDTO.getValorEstornado());
                           lotePrintDTO.setValorReabilitado(arrecadacaoPorLoteDTO.getValorReabilitado());

                           // Unlike getValorConsolidado, credit is included: 100 paid, 20 credit,
                           // 10 reversed and 5 reinstated give 115.
                           lotePrintDTO.setValorPagamentos(lotePrintDTO.getValorPagamento()
                                   .add(lotePrintDTO.getValorCredito())
                                   .subtract(lotePrintDTO.getValorEstornado())
                                   .add(lotePrintDTO.getValorReabilitado()));

                           // The source batch type must be non-null.
                           lotePrintDTO.setTipoLote(arrecadacaoPorLoteDTO.getTipoLote().getDescricao());
                           return lotePrintDTO;
                       })
                       .orElse(null);
    }


}
